/*
 * Writes the four options chosen in the unit options dialog back into Settings.
 */
package unnamed;

import com.bralatia.diabetescoach.Settings;

class SettingsDialogCallback implements UnitOptionsCallback {

    final SettingsDialogClickListener owner;
    final Settings settings;

    SettingsDialogCallback(SettingsDialogClickListener owner, Settings settings) {
        this.owner = owner;
        this.settings = settings;
    }

    @Override
    public void onUnitOptionsChanged(boolean showFullNames, boolean useDecimalComma, boolean avoidNumDigits, boolean fullNumbersOnly) {
        // Arguments map by position: the first goes to setNoAbbreviationDots, the second to
        // setAllowFloatingPoint, the third to setPoundWeightNoAbbreviations and the fourth to
        // setPoundWeightNoNames, which is the order the dialog receives the getters.
        settings.setNoAbbreviationDots(showFullNames);
        settings.setAllowFloatingPoint(useDecimalComma);
        settings.setPoundWeightNoAbbreviations(avoidNumDigits);
        settings.setPoundWeightNoNames(fullNumbersOnly);
    }
}
