package unnamed;

/**
 * Hi-score entry
 */
public class NvHighScore {
  public String name;
  public int score;

  /**
   * Constructor
   */
  public NvHighScore() {
    // Empty placeholder entry with a zero score.
    this.name = "";
    this.score = 0;
  }

  /**
   * Constructor
   * @param name String
   * @param score int
   */
  public NvHighScore(final String name, final int score) {
    this.name = name;
    this.score = score;
  }
}
