/*
 * Declares the contract for an editor: setContent loads content and clearContent resets it,
 * validate checks it, and save stores it, where setContent and save may veto. Listeners hear
 * content changes, and getPane and getName give its component and name.
 */
package designer.gui;

import java.awt.Component;

import javax.swing.event.ChangeListener;

import torn.util.ValidationException;
import torn.util.VetoException;

public interface EditorModule
{
  void  clearContent();
  void  setContent(Object content)                            throws VetoException;
  void  validate(Object contents)                             throws ValidationException;
  void  save(Object contents)                                 throws VetoException;
  void  addContentChangeListener(ChangeListener listener);
  void  removeContentChangeListener(ChangeListener listener);
  Component getPane();
  String getName();
}
