/*
 * Selects which deferred instruction, if any, LaterCarbohydrateResult adds.
 */
package unnamed;

public enum LaterAction {
	EAT_MORE,
	EAT_MORE_OR_DO_SPORTS_LATER,
	EAT_LATER,
	INJECT_LATER,
	DO_SPORTS_LATER,

}
