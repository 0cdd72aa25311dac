/*
 * Runs one of two delayed actions for a UsageFragment, chosen by kind. Kind 0 hides the host
 * activity's progress bar and refreshes the fragment's status. Any other kind clears the chart
 * highlight once lastUpdate is at least 5 seconds old, and otherwise reposts itself on the
 * fragment's handler to look again.
 */
package app.ui;

import com.meltavex.au.MainActivity;
import com.github.mikephil.charting.charts.BarChart;

import databinding.UsageBinding;

public final class UsageDelayedAction implements Runnable {

    public final UsageFragment owner;
    public final int kind;

    public UsageDelayedAction(UsageFragment fragment, int kind) {
        this.kind = kind;
        this.owner = fragment;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                UsageFragment fragment = owner;
                if (fragment.activity instanceof MainActivity) {
                    ((MainActivity) fragment.activity).hideProgressBar();
                }
                fragment.updateStatus();
                return;
            default:
                // Clear the chart highlight once no update came for 5 seconds, else check again later
                if (System.currentTimeMillis() - owner.lastUpdate >= 5000L) {
                    UsageBinding binding = owner.binding;
                    // Without a binding, nothing is cleared and nothing is reposted, so the check
                    // ends.
                    if (binding != null) {
                        BarChart chart = binding.chart;
                        chart.highlightValues(null);
                        chart.invalidate();
                    }
                } else {
                    owner.handler.postDelayed(this, 5000L);
                }
                return;
        }
    }
}
