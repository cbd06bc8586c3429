// Replacement for the pattern-lock library: the screen that creates a new pattern.
package haibison.android.lockpattern;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import haibison.android.lockpattern.widget.LockPatternUtils;
import haibison.android.lockpattern.widget.LockPatternView;

import java.util.List;

/**
 * Asks for a pattern, then for the same pattern again; on a match returns RESULT_OK with
 * EXTRA_PATTERN = LockPatternUtils.patternToSha1(pattern) as a char[]. Back cancels.
 */
public class LockPatternActivity extends Activity {

    public static final String EXTRA_PATTERN = "haibison.android.lockpattern.EXTRA_PATTERN";

    private TextView tvMessage;
    private LockPatternView lockPatternView;
    private String firstPattern;

    /**
     * Builds the Intent that starts this screen.
     */
    public static class IntentBuilder {
        private final Intent intent;

        private IntentBuilder(Context context) {
            intent = new Intent(context, LockPatternActivity.class);
        }

        public static IntentBuilder newPatternCreator(Context context) {
            return new IntentBuilder(context);
        }

        public Intent getIntent() {
            return intent;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        tvMessage = new TextView(this);
        tvMessage.setGravity(Gravity.CENTER);
        tvMessage.setPadding(0, 0, 0, padding);
        tvMessage.setText("Draw an unlock pattern");
        layout.addView(tvMessage, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        lockPatternView = new LockPatternView(this);
        layout.addView(lockPatternView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(layout);

        lockPatternView.setOnPatternListener(new LockPatternView.OnPatternListener() {
            @Override
            public void onPatternStart() {
            }

            @Override
            public void onPatternCleared() {
            }

            @Override
            public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
            }

            @Override
            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                onPatternDrawn(LockPatternUtils.patternToSha1(pattern));
            }
        });
    }

    /**
     * This stub accepts a first drawing of any length, even a single dot, while the library asks
     * for a minimum number of connected dots before it moves on to the confirm step.
     */
    private void onPatternDrawn(String pattern) {
        if (firstPattern == null) {
            firstPattern = pattern;
            lockPatternView.clearPattern();
            tvMessage.setText("Draw the pattern again to confirm");
        } else if (firstPattern.equals(pattern)) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_PATTERN, pattern.toCharArray()));
            finish();
        } else {
            // Start over: the next drawing is a new first pattern.
            firstPattern = null;
            lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            tvMessage.setText("The patterns do not match. Draw an unlock pattern");
        }
    }
}
