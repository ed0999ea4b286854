package com.talrera.music.mp3.player.config;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpFetcher {
  private int responseCode;

  /**
   * Transfers data from input stream to string representation
   *
   * @param inputStream input stream to be read
   * @return string representation of input stream
   * @throws IOException if read operation was failed
   */
  private String readStream(InputStream inputStream) throws IOException {
    // available() only sizes the initial buffer, and zero is fine.
    StringBuilder result = new StringBuilder(inputStream.available());
    BufferedReader buffreader = null;
    try {
      buffreader = new BufferedReader(new InputStreamReader(inputStream));
      String line;
      while ((line = buffreader.readLine()) != null) {
        // Line breaks are dropped, so "a\nb" becomes "ab". A read error is logged and passed on to
        // the caller.
        result.append(line);
      }
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    } finally {
      if (buffreader != null) {
        try {
          buffreader.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return result.toString();
  }

  /**
   * Does GET request for URL and returns response as string
   *
   * @param url URL to fetch
   * @return server's GET response
   */
  String fetchUrl(String url) {
    HttpURLConnection urlConnection = null;
    InputStream inputStream = null;
    String response = null;

    try {
      URL urlAddr = new URL(url);
      urlConnection = (HttpURLConnection) urlAddr.openConnection();
      urlConnection.setRequestMethod("GET");
      urlConnection.connect();

      responseCode = urlConnection.getResponseCode();
      inputStream = urlConnection.getInputStream();
      response = readStream(inputStream);
      Log.d("response", response);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (urlConnection != null) {
        try {
          urlConnection.disconnect();
          if (inputStream != null) {
            inputStream.close();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }

    return response;
  }
}
