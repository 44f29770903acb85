/*
 * Checks MultiItemAdapter under Robolectric by building and binding rows through its own
 * onCreateViewHolder and onBindViewHolder, as RecyclerView would. Delegates are keyed by the
 * item's class. TextDelegate records every item it binds and writes the item into the title view
 * of the empty-row layout, so bindRow can read back what a row shows. The second test shows that
 * the empty row counts as one item while the list has no data and an empty layout is set, and that
 * it gives way to real items.
 */
package com.example.ui.adapterv1;

import android.util.Pair;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.example.ui.R;
import com.example.ui.adapterv1.defaults.EmptyDelegate;
import com.example.ui.adapterv1.defaults.EmptyEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MultiItemAdapterTest {

    /** Shows an item's text in the empty-row layout's text view. */
    static class TextDelegate implements ItemDataDelegates<Object> {
        /**
         * Every item handed to this delegate, in bind order; the test compares these lists to see
         * which delegate got which row.
         */
        final List<Object> bound = new ArrayList<>();

        @Override
        public int getItemType(List<Object> items, int position) {
            // Every item maps to the same layout, the one holding id_empty_title, so rows from
            // either delegate and the empty row are all read the same way by bindRow.
            return R.layout.ssound_item_adapter_empty;
        }

        @Override
        public void handlerWayForItem(Object data, BaseRecyclerAdapter.BaseViewHolder holder, int position) {
            bound.add(data);
            holder.setText(R.id.id_empty_title, String.valueOf(data));
        }
    }

    private final FrameLayout mParent = new FrameLayout(RuntimeEnvironment.getApplication());

    /**
     * Creates a holder for the row's view type under a throwaway FrameLayout parent, binds it and
     * returns the title text; each call makes a fresh holder, so nothing carries over between
     * rows.
     */
    private String bindRow(MultiItemAdapter adapter, int position) {
        BaseRecyclerAdapter.BaseViewHolder holder =
                adapter.onCreateViewHolder(mParent, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return ((TextView) holder.getView(R.id.id_empty_title)).getText().toString();
    }

    @Test
    public void eachItemIsBoundByTheDelegateOfItsClass() {
        TextDelegate strings = new TextDelegate();
        TextDelegate numbers = new TextDelegate();
        // Keyed by item class: "a" and "b" go to strings, 7 goes to numbers.
        HashMap<Class, ItemDataDelegates> delegates = new HashMap<>();
        delegates.put(String.class, strings);
        delegates.put(Integer.class, numbers);
        MultiItemAdapter adapter = new MultiItemAdapter();
        adapter.addItemDelegate(delegates);
        adapter.addAll(Arrays.asList("a", 7, "b"));

        assertEquals(3, adapter.getItemCount());
        assertEquals("7", bindRow(adapter, 1));
        assertEquals("b", bindRow(adapter, 2));
        // Only rows 1 and 2 were bound, so each delegate's list holds one item: 7 for numbers, "b"
        // for strings, and "a" at row 0 never reached a delegate.
        assertEquals(Arrays.asList((Object) 7), numbers.bound);
        assertEquals(Arrays.asList((Object) "b"), strings.bound);
    }

    @Test
    public void emptyListShowsTheEmptyRowOnlyWhenAsked() {
        MultiItemAdapter adapter = new MultiItemAdapter();
        // With no items and no empty layout there are no rows at all.
        assertEquals(0, adapter.getItemCount());

        EmptyEntity empty = new EmptyEntity();
        empty.tipsRes = R.string.ssound_txt_know;
        adapter.setEmptyLayout(Pair.create(empty, EmptyDelegate.createNormalRecordRecordEmpty()));
        // With the empty layout set, the empty list shows one row, bound from the entity's tips
        // string.
        assertEquals(1, adapter.getItemCount());
        assertEquals("我知道了", bindRow(adapter, 0));

        HashMap<Class, ItemDataDelegates> delegates = new HashMap<>();
        delegates.put(String.class, new TextDelegate());
        adapter.addItemDelegate(delegates);
        adapter.add("x");
        // A real item replaces the empty row instead of adding to it, so the count stays 1.
        assertEquals(1, adapter.getItemCount());
        assertEquals("x", bindRow(adapter, 0));
        adapter.clear();
        assertEquals(true, adapter.isEmptyData());
        // After clear the empty row comes back and counts as the single item again.
        assertEquals(1, adapter.getItemCount());
    }
}
