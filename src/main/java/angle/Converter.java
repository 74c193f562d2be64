package angle;

import app.math.Interval;
import app.math.Value;

/** Turns a plain number into radians, as the angle setting says. */
public interface Converter {
    Value convert(Interval value);
}
