package designer.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Date and time formats shared by the designer's tables and forms.
 */
public class DataFormats {
    public static final DateFormat shortDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public static final DateFormat longDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    public static final DateFormat longTimestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
}
