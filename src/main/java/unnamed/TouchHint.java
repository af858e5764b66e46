package unnamed;

/**
 * Touch gestures that are explained to the user once; stored by name in the "shown_hints" preference.
 */
public enum TouchHint {
	HOLD_TO_SELECT,
	MOVE_TO_DRAG
}
