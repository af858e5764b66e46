/*
 * Maps enum constants to small positive case numbers so a switch can branch on an int. Each array
 * is indexed by a constant's ordinal, and the static initializer fills both arrays once, when the
 * class is first used.
 */
package unnamed;

import com.bralatia.diabetescoach.diabetes.DayPart;

/**
 * Ordinal lookup tables for switches over {@link DayPart} and {@link AdviceType} values.
 */
public class EnumSwitchMaps2 {
    /**
     * Sized from DayPart.values(), so every ordinal is a valid index; a slot no case assigns keeps
     * the default 0, which matches no case label.
     */
    public static final int[] $SwitchMap$com$bralatia$diabetescoach$diabetes$DayPart = new int[DayPart.values().length];
    static final int[] $SwitchMap$unnamed$AdviceType;

    static {
        // Each assignment has its own try, so a constant missing at run time leaves only its slot
        // at 0 while the others still get their numbers.
        try {
            $SwitchMap$com$bralatia$diabetescoach$diabetes$DayPart[DayPart.MORNING.ordinal()] = 1;
        } catch(NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bralatia$diabetescoach$diabetes$DayPart[DayPart.NOON.ordinal()] = 2;
        } catch(NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bralatia$diabetescoach$diabetes$DayPart[DayPart.EVENING.ordinal()] = 3;
        } catch(NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bralatia$diabetescoach$diabetes$DayPart[DayPart.NIGHT.ordinal()] = 4;
        } catch(NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bralatia$diabetescoach$diabetes$DayPart[DayPart.ALL_DAY.ordinal()] = 5;
        } catch(NoSuchFieldError e) {}
        // Sized by LaterAction.values(), so, for example, EAT_LATER's ordinal slot below receives
        // case number 2.
        $SwitchMap$unnamed$AdviceType = new int[LaterAction.values().length];
        try {
            $SwitchMap$unnamed$AdviceType[LaterAction.EAT_MORE.ordinal()] = 1;
        } catch(NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$AdviceType[LaterAction.EAT_LATER.ordinal()] = 2;
        } catch(NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$AdviceType[LaterAction.INJECT_LATER.ordinal()] = 3;
        } catch(NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$AdviceType[LaterAction.EAT_MORE_OR_DO_SPORTS_LATER.ordinal()] = 4;
        } catch(NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$AdviceType[LaterAction.DO_SPORTS_LATER.ordinal()] = 5;
        } catch(NoSuchFieldError e) {}
    }
}
