package unnamed;

/**
 * Enum of available feedback types.
 */
public enum FeedbackType {
  ERROR, IDEA, QUESTION
}
