package designer.util;

import java.util.Collection;

/**
 * Obiekt implementujący ten interfejs dostarcza informacji o
 * zmienionych obiektach i ich zawartości.
 */
public interface ModificationInfo {

    /**
     * Items whose content has changed.
     */
    Collection getModifiedItems();
    Object getItemContent(Object item);

}
