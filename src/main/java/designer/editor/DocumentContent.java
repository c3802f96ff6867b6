package designer.editor;

import torn.editor.sticky.StickyNote;

/**
 * Allows to maintain per document metadata.
 */
public final class DocumentContent {

  private final String tag;
  /**
   * Array is stored and returned as given, not copied.
   */
  private final StickyNote [] stickyNotes;

  /**
   * Creates DocumentContent instance with given attributes.
   *
   * @param tag - text content (bound to the edited document)
   * @param stickyNotes - array of sticky notes
   */
  public DocumentContent(String tag, StickyNote [] stickyNotes) {
    this.tag = tag;
    this.stickyNotes = stickyNotes;
  }

  public String getTag() { return tag; }

  public StickyNote [] getStickyNotes() { return stickyNotes; }
}
