/*
 * Feeds a view pager with one fragment per tip string, asking the owning TipsDialogFragment2 both
 * for the child fragment manager and for each new fragment. When the pager needs a page, getItem
 * turns the tip at that position into fragment arguments through the owner's static helper.
 * Replacing the list with setTips makes every existing page be rebuilt.
 */
package unnamed;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.Html;

import java.util.List;

/**
 * Pages of the tips dialog: one {@link TipFragment} per tip.
 */
public class TipsPagerAdapter extends FragmentStatePagerAdapter {
    @NonNull
    private final TipsDialogFragment2 owner;
    @NonNull
    private List<String> tips;
    private int tipsCount;
    private int extraTipsCount;
    @Nullable
    private final Html.ImageGetter imageGetter;
    @Nullable
    private final Html.TagHandler tagHandler;

    public TipsPagerAdapter(@NonNull TipsDialogFragment2 owner, @NonNull List<String> tips, int tipsCount, int extraTipsCount,
                            @Nullable Html.ImageGetter imageGetter, @Nullable Html.TagHandler tagHandler) {
        super(owner.getChildFragmentManager());
        this.owner = owner;
        this.tips = tips;
        this.tipsCount = tipsCount;
        this.extraTipsCount = extraTipsCount;
        this.imageGetter = imageGetter;
        this.tagHandler = tagHandler;
    }

    /**
     * Swaps in the new tips; every old page is dropped because getItemPosition reports it as gone.
     */
    public void setTips(@NonNull List<String> tips, int tipsCount, int extraTipsCount) {
        this.tips = tips;
        this.tipsCount = tipsCount;
        this.extraTipsCount = extraTipsCount;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tips.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Each call builds a fresh fragment whose arguments come only from the tip at that
        // position, so pages share no state.
        TipFragment fragment = owner.createTipFragment();
        Bundle args = TipsDialogFragment2.buildTipArguments(tips.get(position), imageGetter, tagHandler, owner,
                owner.getActivity(), owner.getSettingsActivity());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Pages are rebuilt when the tips change
        return POSITION_NONE;
    }
}
