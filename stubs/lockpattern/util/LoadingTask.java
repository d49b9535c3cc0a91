// Stand-in for the unserved lock-pattern library: an AsyncTask that shows a progress view while it runs.
package lockpattern.util;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

public abstract class LoadingTask<P, Pr, R> extends AsyncTask<P, Pr, R> {

    private final View progress;

    public LoadingTask(Context context, View progress) {
        this.progress = progress;
    }

    @Override
    protected void onPreExecute() {
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPostExecute(R result) {
        hideProgress();
    }

    @Override
    protected void onCancelled() {
        hideProgress();
    }

    private void hideProgress() {
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
    }
}
