package app.purchase;

public final class FloatMath {
  /**
   * linear interpolate between a and b based on t
   * t should be between 0.0f and 1.0f but is not enforced
   * @param a start
   * @param b end
   * @param t position
   * @return interpolated value
   */
  public static float lerp(float a, float b, float t) {

    return a * (1.0f - t) + b * t;

  }

  /**
   * Largest distance from (x, y) to a rectangle corner; (0, 0) with 0, 0, 3, 4 gives 5.
   */
  public static float maxCornerDistance(float x, float y, float left, float top, float right, float bottom) {

    float dist1 = distance(x,y,left,top);
    float dist2 = distance(x,y,right,top);
    float dist3 = distance(x,y,right,bottom);
    float dist4 = distance(x,y,left,bottom);

    return maxOfFour(dist1,dist2,dist3,dist4);

  }

  private static float maxOfFour(float v1, float v2, float v3, float v4) {

    // On ties a later equal value is returned, which is still the maximum.
    if ((v1 > v2) && (v1 > v3) && (v1 > v4)) return v1;
    else if ((v2 > v3) && (v2 > v4)) return v2;
    else if (v3 > v4) return v3;
    else
      return v4;

  }

  public static float distance(float x1, float y1, float x2, float y2) {

    // hypot avoids overflow in squaring large differences.
    return (float) Math.hypot(x2 - x1, y2 - y1);

  }
}
