/*
 * Persists per-widget settings as a Gson-encoded JSON array of WidgetBlur under one
 * SharedPreference string key. getWidget decodes the array and returns the entry with the matching
 * id. saveWidget decodes the array, updates or appends the entry, and writes the whole list back.
 */
package app.widget;

import android.content.Context;

import com.talrera.music.mp3.object.playeritem.WidgetBlur;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WidgetStorage {
    private static WidgetStorage instance;

    public static WidgetStorage getInstance() {

        // Created lazily on the first call; the instance holds no state.
        if(instance == null){
            instance = new WidgetStorage();
        }

        return instance;
    }


    public WidgetBlur getWidget(Context context, int id){
        Gson gson = new GsonBuilder().create();
        try {
            String data = SharedPreference.getString(context, "com.talrera.music.mp3NEW_WIDGET_SELECTED2", null);
            List<WidgetBlur> widgets = Arrays.asList(gson.fromJson(data, WidgetBlur[].class));
            for(WidgetBlur widget : widgets){
                if(widget.id == id){
                    return widget;
                }
            }
        }catch (Exception e){ }

        return new WidgetBlur(id, 1f, false);
    }

    public void saveWidget(Context context, WidgetBlur widget){

        boolean existWidget = false;

        Gson gson = new GsonBuilder().create();
        // Copied into an ArrayList because Arrays.asList returns a fixed-size list and add would
        // throw.
        List<WidgetBlur> widgets = new ArrayList<>();
        try {
            widgets.addAll(Arrays.asList(gson.fromJson(SharedPreference.getString(context, "com.talrera.music.mp3NEW_WIDGET_SELECTED2", null), WidgetBlur[].class)));
            for(WidgetBlur w3 : widgets){
                if(w3.id == widget.id){
                    existWidget = true;
                    w3.opacity = widget.opacity;
                    w3.isRound = widget.isRound;
                    break;
                }
            }
        }catch (Exception e){}

        // If decoding failed, the list is empty, so only this widget is written and any earlier
        // entries are lost.
        if(!existWidget)
            widgets.add(widget);

        SharedPreference.setString(context, "com.talrera.music.mp3NEW_WIDGET_SELECTED2", gson.toJson(widgets));
    }
}
