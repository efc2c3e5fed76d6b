// Stand-in for GPUImage's GPUImageFilter (jp.co.cyberagent.android.gpuimage): a filter that keeps
// its values; the view showing it is told when they change.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {
    private Runnable onChanged;

    void setOnChanged(Runnable onChanged) {
        this.onChanged = onChanged;
    }

    /** Tells the view showing this filter to draw again. */
    protected void changed() {
        if (onChanged != null) {
            onChanged.run();
        }
    }

    /** The colour channel after this filter; the base filter leaves it as it is. */
    int apply(int channel) {
        return channel;
    }

    /** How much this filter enlarges the picture about its centre; the base filter keeps it. */
    float scale() {
        return 1f;
    }
}
