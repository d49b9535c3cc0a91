// Stand-in for the unserved lock-pattern library: an AsyncTask that shows a progress view while it runs.
package i.a;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

public abstract class h_2<P, Pr, R> extends AsyncTask<P, Pr, R> {

    private final View progress;

    public h_2(Context context, View progress) {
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
