package Z;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A prefetch task: whether it is immediate (a), the view's velocity (b), the distance to the item
 * (c) and the view it prefetches for (d).
 */
public final class i_2 {
    public boolean a;
    public int b;
    public int c;
    public RecyclerView d;
}
