/*
 * Lists the medication types, each with a numeric code used in serialized data, and gives each
 * type its default unit, its group and its localized name and summary. Codes come in blocks by
 * hundreds: 0 to 7 for antidiabetics, 100 to 104 for anti-hypertensives and 200 to 202 for drugs
 * that raise blood pressure. fromCode turns a stored code back into a constant. getGroup defers to
 * MedicamentGroup, whose ranges follow the declaration order here.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bralatia.diabetescoach.free.R;

import java.util.EnumSet;

/**
 * Order and codes matter separately: ordinals drive the EnumSet ranges and the group lookup, while
 * the codes are what Medicament writes. A new constant therefore needs an unused code and a place
 * inside the right range.
 */
public enum MedicamentType {

    // antidiabetic medications
    ANTIDIABETIC_BIGUANIDES(0),
    ANTIDIABETIC_ALPHA_GLUCOSIDASE_INHIBITORS(1),
    ANTIDIABETIC_SULFONYLUREAS(2),
    ANTIDIABETIC_GLINIDE(3),
    ANTIDIABETIC_GLITAZONE(4),
    ANTIDIABETIC_INCRETIN_ANALOGUES(5),
    ANTIDIABETIC_INCRETIN_AMPLIFIER(6),
    ANTIDIABETIC_SGLT2_INHIBITORS(7),

    // anti-hypertensive medications
    ANTI_HYPERTENSIVE_ACE_INHIBITOR(100),
    ANTI_HYPERTENSIVE_AT1_RECEPTOR_ANTAGONISTS(101),
    ANTI_HYPERTENSIVE_BETA_BLOCKER(102),
    ANTI_HYPERTENSIVE_CALCIUM_ANTAGONISTS(103),
    ANTI_HYPERTENSIVE_DIURETICS(104),

    // medication that increases blood pressure
    HYPERTENSIVE_SYMPATHOMIMETIC(200),
    HYPERTENSIVE_DEHYDROERGOTAMINE(201),
    HYPERTENSIVE_MINERALOCORTICOIDS(202),

    ;

    @Nullable
    public static MedicamentType fromCode(int code) {
        if (code == ANTIDIABETIC_BIGUANIDES.code) {
            return ANTIDIABETIC_BIGUANIDES;
        } else if (code == ANTIDIABETIC_ALPHA_GLUCOSIDASE_INHIBITORS.code) {
            return ANTIDIABETIC_ALPHA_GLUCOSIDASE_INHIBITORS;
        } else if (code == ANTIDIABETIC_SULFONYLUREAS.code) {
            return ANTIDIABETIC_SULFONYLUREAS;
        } else if (code == ANTIDIABETIC_GLINIDE.code) {
            return ANTIDIABETIC_GLINIDE;
        } else if (code == ANTIDIABETIC_GLITAZONE.code) {
            return ANTIDIABETIC_GLITAZONE;
        } else if (code == ANTIDIABETIC_INCRETIN_ANALOGUES.code) {
            return ANTIDIABETIC_INCRETIN_ANALOGUES;
        } else if (code == ANTIDIABETIC_INCRETIN_AMPLIFIER.code) {
            return ANTIDIABETIC_INCRETIN_AMPLIFIER;
        } else if (code == ANTIDIABETIC_SGLT2_INHIBITORS.code) {
            return ANTIDIABETIC_SGLT2_INHIBITORS;
        } else if (code == ANTI_HYPERTENSIVE_ACE_INHIBITOR.code) {
            return ANTI_HYPERTENSIVE_ACE_INHIBITOR;
        } else if (code == ANTI_HYPERTENSIVE_AT1_RECEPTOR_ANTAGONISTS.code) {
            return ANTI_HYPERTENSIVE_AT1_RECEPTOR_ANTAGONISTS;
        } else if (code == ANTI_HYPERTENSIVE_BETA_BLOCKER.code) {
            return ANTI_HYPERTENSIVE_BETA_BLOCKER;
        } else if (code == ANTI_HYPERTENSIVE_CALCIUM_ANTAGONISTS.code) {
            return ANTI_HYPERTENSIVE_CALCIUM_ANTAGONISTS;
        } else if (code == ANTI_HYPERTENSIVE_DIURETICS.code) {
            return ANTI_HYPERTENSIVE_DIURETICS;
        } else if (code == HYPERTENSIVE_SYMPATHOMIMETIC.code) {
            return HYPERTENSIVE_SYMPATHOMIMETIC;
        } else if (code == HYPERTENSIVE_DEHYDROERGOTAMINE.code) {
            return HYPERTENSIVE_DEHYDROERGOTAMINE;
        } else if (code == HYPERTENSIVE_MINERALOCORTICOIDS.code) {
            return HYPERTENSIVE_MINERALOCORTICOIDS;
        } else {
            return null;
        }
    }

    /**
     * Equals 0, the biguanides code, which is also the type of Medicament's default entry.
     */
    public static final int DEFAULT_CODE = ANTIDIABETIC_BIGUANIDES.code;

    // stable code written to serialized data
    public final int code;

    MedicamentType(int code) {
        this.code = code;
    }

    /**
     * Only the two incretin types default to milliliters; every other type defaults to tablets, so
     * ANTI_HYPERTENSIVE_BETA_BLOCKER, for example, gives TABLETS.
     */
    public MedicamentUnit getUnit() {
        switch (this) {
            case ANTIDIABETIC_INCRETIN_ANALOGUES:
            case ANTIDIABETIC_INCRETIN_AMPLIFIER:
                return MedicamentUnit.MILLILITERS;

            default:
                return MedicamentUnit.TABLETS;
        }
    }

    @NonNull
    public MedicamentGroup getGroup() {
        // The three group ranges together cover all sixteen constants, so every current type maps
        // to a specific group and never to ALL.
        return MedicamentGroup.groupOf(this);
    }

    @NonNull
    public String getName(@NonNull Context c) {
        // Each of the sixteen constants has a case, so the unknown string is returned only for a
        // constant added without one. The incretin cases sit at the end but match like any other.
        switch (this) {
            case ANTIDIABETIC_BIGUANIDES:
                return c.getString(R.string.medicament_biguanides);
            case ANTIDIABETIC_ALPHA_GLUCOSIDASE_INHIBITORS:
                return c.getString(R.string.medicament_alpha_glucosidase_inhibitors);
            case ANTIDIABETIC_SULFONYLUREAS:
                return c.getString(R.string.medicament_sulfonylureas);
            case ANTIDIABETIC_GLINIDE:
                return c.getString(R.string.medicament_glinide);
            case ANTIDIABETIC_GLITAZONE:
                return c.getString(R.string.medicament_glitazone);
            case ANTIDIABETIC_SGLT2_INHIBITORS:
                return c.getString(R.string.medicament_sglt2_inhibitors);

            case ANTI_HYPERTENSIVE_ACE_INHIBITOR:
                return c.getString(R.string.medicament_ace_inhibitor);
            case ANTI_HYPERTENSIVE_AT1_RECEPTOR_ANTAGONISTS:
                return c.getString(R.string.medicament_at1_antagonists);
            case ANTI_HYPERTENSIVE_BETA_BLOCKER:
                return c.getString(R.string.medicament_beta_blocker);
            case ANTI_HYPERTENSIVE_CALCIUM_ANTAGONISTS:
                return c.getString(R.string.medicament_calcium_antagonists);
            case ANTI_HYPERTENSIVE_DIURETICS:
                return c.getString(R.string.medicament_diuretics);

            case HYPERTENSIVE_SYMPATHOMIMETIC:
                return c.getString(R.string.medicament_sympathomimetics);
            case HYPERTENSIVE_DEHYDROERGOTAMINE:
                return c.getString(R.string.medicament_dehydroergotamine);
            case HYPERTENSIVE_MINERALOCORTICOIDS:
                return c.getString(R.string.medicament_mineralocorticoids);


            case ANTIDIABETIC_INCRETIN_ANALOGUES:
                return c.getString(R.string.medicament_incretin_analogues);
            case ANTIDIABETIC_INCRETIN_AMPLIFIER:
                return c.getString(R.string.medicament_incretin_amplifier);

            default:
                return c.getString(R.string.unknown);
        }
    }

    public String getSummary(@NonNull Context c) {
        // Mirrors getName case for case with the summary resources, so a new constant needs a case
        // in both switches.
        switch (this) {
            case ANTIDIABETIC_BIGUANIDES:
                return c.getString(R.string.medicament_summary_biguanides);
            case ANTIDIABETIC_ALPHA_GLUCOSIDASE_INHIBITORS:
                return c.getString(R.string.medicament_summary_alpha_glucosidase_inhibitors);
            case ANTIDIABETIC_SULFONYLUREAS:
                return c.getString(R.string.medicament_summary_sulfonylureas);
            case ANTIDIABETIC_GLINIDE:
                return c.getString(R.string.medicament_summary_glinide);
            case ANTIDIABETIC_GLITAZONE:
                return c.getString(R.string.medicament_summary_glitazone);
            case ANTIDIABETIC_SGLT2_INHIBITORS:
                return c.getString(R.string.medicament_summary_sglt2_inhibitors);

            case ANTI_HYPERTENSIVE_ACE_INHIBITOR:
                return c.getString(R.string.medicament_summary_ace_inhibitor);
            case ANTI_HYPERTENSIVE_AT1_RECEPTOR_ANTAGONISTS:
                return c.getString(R.string.medicament_summary_at1_antagonists);
            case ANTI_HYPERTENSIVE_BETA_BLOCKER:
                return c.getString(R.string.medicament_summary_beta_blocker);
            case ANTI_HYPERTENSIVE_CALCIUM_ANTAGONISTS:
                return c.getString(R.string.medicament_summary_calcium_antagonists);
            case ANTI_HYPERTENSIVE_DIURETICS:
                return c.getString(R.string.medicament_summary_diuretics);

            case HYPERTENSIVE_SYMPATHOMIMETIC:
                return c.getString(R.string.medicament_summary_sympathomimetics);
            case HYPERTENSIVE_DEHYDROERGOTAMINE:
                return c.getString(R.string.medicament_summary_dehydroergotamine);
            case HYPERTENSIVE_MINERALOCORTICOIDS:
                return c.getString(R.string.medicament_summary_mineralocorticoids);

            case ANTIDIABETIC_INCRETIN_ANALOGUES:
                return c.getString(R.string.medicament_summary_incretin_analogues);
            case ANTIDIABETIC_INCRETIN_AMPLIFIER:
                return c.getString(R.string.medicament_summary_incretin_amplifier);

            default:
                return c.getString(R.string.unknown);
        }
    }

    /**
     * Static fields of an enum are initialized after its constants, so allOf and range here
     * already see every constant.
     */
    private static final EnumSet<MedicamentType> ALL_TYPES = EnumSet.allOf(MedicamentType.class);
    /**
     * Spans declaration order from BIGUANIDES to SGLT2_INHIBITORS, which takes in the two incretin
     * constants declared between them: eight types with codes 0 to 7.
     */
    private static final EnumSet<MedicamentType> ANTIDIABETIC_TYPES = EnumSet.range(MedicamentType.ANTIDIABETIC_BIGUANIDES, MedicamentType.ANTIDIABETIC_SGLT2_INHIBITORS);
    /**
     * Five types, with codes 100 to 104.
     */
    private static final EnumSet<MedicamentType> ANTI_HYPERTENSIVE_TYPES = EnumSet.range(MedicamentType.ANTI_HYPERTENSIVE_ACE_INHIBITOR, MedicamentType.ANTI_HYPERTENSIVE_DIURETICS);
    /**
     * Three types, with codes 200 to 202. These three sets match the ranges that MedicamentGroup
     * builds for its own groups.
     */
    private static final EnumSet<MedicamentType> HYPERTENSIVE_TYPES = EnumSet.range(MedicamentType.HYPERTENSIVE_SYMPATHOMIMETIC, MedicamentType.HYPERTENSIVE_MINERALOCORTICOIDS);



}
