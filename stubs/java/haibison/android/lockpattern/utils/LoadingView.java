// Replacement for the pattern-lock library: a background task that shows a progress view while it runs.
package haibison.android.lockpattern.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

@SuppressWarnings("deprecation")
public abstract class LoadingView<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private final View progressView;

    public LoadingView(Context context, View progressView) {
        this.progressView = progressView;
    }

    @Override
    protected void onPreExecute() {
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPostExecute(Result result) {
        progressView.setVisibility(View.GONE);
    }
}
