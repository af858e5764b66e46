/*
 * Changelog dialog built on the tips dialog, where the pages shown are the notes of one version,
 * picked by index from a spinner. The index is kept across recreation in the saved-instance
 * bundle, and changing it calls resetPager. Subclasses supply getVersionNames, and they either
 * override getVersionNamesArrayResId or put that resource id in the arguments.
 */
package unnamed;

import android.os.Bundle;
import android.support.annotation.ArrayRes;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

public abstract class ChangelogFragment extends TipsDialogFragment2 {
    protected int selectedVersionIndex = 0;

    /**
     * Turns off tip shuffling and the tips-level spinner. It sets neither the version-names id nor
     * the version-spinner flag, so the spinner shows by default and needs the id from elsewhere.
     */
    public static Bundle createArguments(boolean newVersionJustInstalled) {
        Bundle arguments = new Bundle(3);
        arguments.putBoolean("com.example.base/shuffle_tips", false);
        arguments.putBoolean("com.example.base/show_tips_level_spinner", false);
        arguments.putBoolean("com.bralatia.base/new_version_just_installed", newVersionJustInstalled);
        return arguments;
    }

    @ArrayRes
    public int getVersionNamesArrayResId() {
        Bundle arguments = this.getArguments();
        if (arguments == null) {
            throw new IllegalStateException("Either overwrite getVersionNamesArrayResId() or set EXTRA_VERSION_NAMES_ARRAY_RES_ID");
        } else {
            // getInt gives 0 for an absent key, and 0 is not a valid resource id, so a missing key
            // and an explicit 0 both throw.
            int versionNamesArrayResId = arguments.getInt("com.bralatia.base/version_names");
            if (versionNamesArrayResId == 0) {
                throw new IllegalStateException("Either overwrite getVersionNamesArrayResId() or set EXTRA_VERSION_NAMES_ARRAY_RES_ID");
            } else {
                return versionNamesArrayResId;
            }
        }
    }

    @Override
    protected CharSequence getTipTitle() {
        Bundle arguments = this.getArguments();
        // Missing arguments or a missing flag give the plain changelog title.
        boolean newVersionJustInstalled = arguments != null && arguments.getBoolean("com.bralatia.base/new_version_just_installed", false);
        return newVersionJustInstalled ? this.getString(ResourceIds.title_changelog_new_version) : this.getString(ResourceIds.title_changelog);
    }

    @Override
    protected final String[] getTips() {
        return this.getVersionNames(this.selectedVersionIndex);
    }

    @Override
    protected final String[] getExtraTips() {
        return null;
    }

    protected abstract String[] getVersionNames(int index);

    public void setSelectedVersionIndex(int index) {
        // Repeated reports of the current item, such as the spinner's first selection callback,
        // are ignored, so the pager is reset only on a real change.
        if (this.selectedVersionIndex != index) {
            this.selectedVersionIndex = index;
            this.resetPager();
        }

    }

    public void onViewCreated(View view, Bundle savedState) {
        if (savedState != null) {
            // Restored before super.onViewCreated, so anything the base builds there already sees
            // the saved version.
            this.selectedVersionIndex = savedState.getInt("com.bralatia.base/selected_version_index", 0);
        }

        super.onViewCreated(view, savedState);
        Bundle bundle = this.getArguments();
        // The layout's tips-level spinner is reused as the version picker.
        Spinner spinner = (Spinner)view.findViewById(ViewIds.showTipsLevel);
        if (bundle == null || bundle.getBoolean("com.bralatia.base/show_version_spinner", true)) {
            spinner.setAdapter(ArrayAdapter.createFromResource(view.getContext(), getVersionNamesArrayResId(), android.R.layout.simple_spinner_dropdown_item));
            // Selection is set before the listener is attached, so this call alone does not reach
            // setSelectedVersionIndex.
            spinner.setSelection(this.selectedVersionIndex);
            spinner.setOnItemSelectedListener(new VersionSelectedListener(this));
            spinner.setVisibility(View.VISIBLE);
        } else {
            spinner.setVisibility(View.GONE);
        }

    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("com.bralatia.base/selected_version_index", this.selectedVersionIndex);
    }
}
