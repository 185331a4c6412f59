package recycler;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A prefetch task: whether it is immediate, the view's velocity, the distance to the item and the
 * view it prefetches for.
 */
public final class PrefetchTask {
    public boolean immediate;
    public int viewVelocity;
    public int distanceToItem;
    public RecyclerView view;
}
