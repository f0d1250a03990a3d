/*
 * Converts between position names and the numbers 1 to 9. Input that is out of range or unknown
 * falls back to a fixed value.
 */
package app.ui;

public final class PositionUtils {

  private static final int[] positionValues = {
    1, 2, 3, 4, 5, 6, 7, 8, 9
  };

  /**
   * Any index outside 0 to 8 gives 1, which positionName maps to "Center".
   */
  public static final int getPositionValue(int index) {
    // The table maps index i to i + 1, so 0 gives 1 and 8 gives 9.
    return index >= 0 && index < 9 ? positionValues[index] : 1;
  }

  public static final int parsePosition(String position) {
    // A null string throws NullPointerException. Unknown names give 8, the number positionName
    // turns into "BottomLeft".
    switch (position) {
      case "BottomLeft":
        return 8;
      case "Bottom":
        return 3;
      case "BottomRight":
        return 9;
      case "Left":
        return 4;
      case "Center":
        return 1;
      case "Right":
        return 5;
      case "Top":
        return 2;
      case "TopLeft":
        return 6;
      case "TopRight":
        return 7;
      default:
        return 8;
    }
  }

  public static final String positionName(int position) {
    switch (position) {
      case 1:
        return "Center";
      case 2:
        return "Top";
      case 3:
        return "Bottom";
      case 4:
        return "Left";
      case 5:
        return "Right";
      case 6:
        return "TopLeft";
      case 7:
        return "TopRight";
      case 9:
        return "BottomRight";
      case 8:
      default:
        return "BottomLeft";
    }
  }

  public static final int getShiftedPositionValue(int studyPosition) {
    // Subtracts 4 first: 4 gives 1, 12 gives 9, and anything below 4 or above 12 gives 1.
    return getPositionValue(studyPosition - 4);
  }
}
