/*
 * An abstract, serializable, insertion-ordered map type with no members of its own.
 */
package app.net;

import java.io.Serializable;
import java.util.LinkedHashMap;

public abstract class HeaderMap extends LinkedHashMap implements
        Serializable {
}
