/*
 * Tests ColumnGridLayoutManager's column choice, DetachingRecyclerView dropping its adapter on
 * detach, and the manifest registering GlideConfiguration with ARGB_8888 decoding. showList places
 * each list in a real activity, so attaching, layout and detaching all go through Robolectric's
 * activity lifecycle.
 */
package com.velnobex.songs.amardig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.module.ManifestParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /** A screen whose content is one list of the given width, attached once the activity is visible. */
    private static RecyclerView showList(RecyclerView list, RecyclerView.LayoutManager layout, int width) {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        FrameLayout root = new FrameLayout(controller.get());
        // The fixed pixel width is the input the column counts below are computed from.
        root.addView(list, new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        controller.get().setContentView(root);
        // The manager is set after the list joins the hierarchy but before the activity is
        // visible, so it is attached while the list still has no width.
        list.setLayoutManager(layout);
        controller.start().resume().visible();
        return list;
    }

    // Gallery mode (sw600dp): the standard grid width is 320 px, so with 2 given columns the target
    // column is 160 px. In 1080 px, 7 columns of 154 px come closest; 8 (135 px) is worse and ends the search.
    @Test
    @Config(qualifiers = "sw600dp-w1200dp-h1920dp-mdpi")
    public void galleryModePicksTheColumnCountClosestToTheStandardWidthOnceLaidOut() {
        Context context = Robolectric.buildActivity(Activity.class).get();
        // 2 is the given count, which gives the 160 px target.
        ColumnGridLayoutManager layout = new ColumnGridLayoutManager(context, 2);
        RecyclerView list = showList(new RecyclerView(context), layout, 1080);
        // Attached before layout, with no width yet: the count waits for the global layout pass.
        assertEquals(1080, list.getWidth());
        assertEquals(7, layout.getSpanCount());

        // A manager attached to a list that already has its width computes the count at once.
        ColumnGridLayoutManager second = new ColumnGridLayoutManager(context, 3);
        list.setLayoutManager(second);
        // Target 106 px: 10 columns of 108 px miss by 2, 11 of 98 px by 8.
        assertEquals(10, second.getSpanCount());

        // Reattached, it starts again from the 3 columns it was given, not from the 10 it chose.
        ViewGroup root = (ViewGroup) list.getParent();
        root.removeView(list);
        root.addView(list);
        // Recomputing from 3 at the unchanged 1080 px width again targets 106 px, so the count
        // lands back on 10.
        assertEquals(10, second.getSpanCount());

    }

    @Test
    public void singleModeKeepsTheGivenCount() {
        Context context = Robolectric.buildActivity(Activity.class).get();
        // Without the sw600dp qualifier, the 1080 px width has no effect and the given count
        // stands.
        ColumnGridLayoutManager layout = new ColumnGridLayoutManager(context, 2);
        showList(new RecyclerView(context), layout, 1080);
        assertEquals(2, layout.getSpanCount());
    }

    @Test
    public void detachingRecyclerViewDropsItsAdapterWhenDetached() {
        Context context = Robolectric.buildActivity(Activity.class).get();
        DetachingRecyclerView list = new DetachingRecyclerView(context);
        // Three items of plain views give the list something to lay out while it is attached.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new View(parent.getContext())) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        };
        list.setAdapter(adapter);
        // Default qualifiers are in force, so the single given column is kept.
        showList(list, new ColumnGridLayoutManager(context, 1), 300);
        assertSame(adapter, list.getAdapter());

        ((ViewGroup) list.getParent()).removeView(list);
        // Removing the list from its parent is the only step between the two assertions, so the
        // detach alone clears the adapter.
        assertNull(list.getAdapter());
    }

    @Test
    public void glideFindsGlideConfigurationInTheManifestAndDecodesArgb8888() {
        Context context = Robolectric.buildActivity(Activity.class).get();
        // ManifestParser builds GlideModule instances from the manifest's meta-data entries.
        List<GlideModule> modules = new ManifestParser(context).parse();
        GlideModule found = null;
        // The loop keeps the last GlideConfiguration it sees, and found stays null if there is
        // none.
        for (GlideModule module : modules) {
            if (module instanceof GlideConfiguration) {
                found = module;
            }
        }
        assertNotNull(found);

        // A one-element array lets the anonymous builder below write the value it receives.
        final DecodeFormat[] applied = new DecodeFormat[1];
        // The override records the format and still calls super, so the builder behaves as usual.
        found.applyOptions(context, new GlideBuilder(context) {
            @Override
            public GlideBuilder setDecodeFormat(DecodeFormat decodeFormat) {
                applied[0] = decodeFormat;
                return super.setDecodeFormat(decodeFormat);
            }
        });
        // If applyOptions never calls setDecodeFormat, applied[0] stays null and this assertion
        // fails.
        assertEquals(DecodeFormat.PREFER_ARGB_8888, applied[0]);
    }
}
