package designer.parts;

import java.awt.Component;

/** Komponent, do którego można wstawiać tekst.
  */
public interface TextInsertable
{
  /** Zwraca komponent graficzny.
    */
  public Component getPane();

  /** Sprawdza, czy można wstawiać tekst do tego komponentu.
    */
  public boolean canInsert();

  /** Wstawia tekst do komponentu.
    * @param text wstawiany tekst.
    */
  public void insertText(String text);
}
