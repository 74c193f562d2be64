package angle;

/** The unit of an angle. */
public enum AngleUnit {
    RADIAN, DEGREE, DEFAULT
}
