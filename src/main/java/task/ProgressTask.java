package task;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * Background work behind a progress dialog: the dialog opens before the work starts, shows each
 * published progress and closes when the work ends or is cancelled.
 */
public abstract class ProgressTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    private final WeakReference<Context> contextReference;
    private Dialog progressDialog;

    public ProgressTask(Context context) {
        contextReference = new WeakReference<>(context);
    }

    /**
     * The context the task was made with, or null once it is gone.
     */
    public Context getContext() {
        return contextReference.get();
    }

    protected abstract Dialog createProgressDialog(Context context);

    protected void updateProgressDialog(Dialog dialog, Progress... progress) {
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Context context = getContext();
        if (context != null) {
            progressDialog = createProgressDialog(context);
            if (progressDialog != null) {
                progressDialog.show();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Progress... values) {
        super.onProgressUpdate(values);
        if (progressDialog != null) {
            updateProgressDialog(progressDialog, values);
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        dismissProgressDialog();
    }

    @Override
    protected void onCancelled(Result result) {
        super.onCancelled(result);
        dismissProgressDialog();
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
}
