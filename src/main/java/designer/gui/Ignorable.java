package designer.gui;

/*
    Ignorable means that object which is annotated with that
    interface may be ignored in certain situations.
*/

public interface Ignorable
{
}
