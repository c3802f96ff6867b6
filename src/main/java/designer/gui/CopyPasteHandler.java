package designer.gui;

import designer.util.Messages;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

import torn.dynamic.MethodInvocation;
import torn.gui.GenericAction;
import torn.util.GenericActionListener;
import torn.util.GenericTreeSelectionListener;
import torn.util.Property;
import torn.util.ResourceManager;

/**
 * Wspomaga przenoszenie i kopiowanie zaznaczonych wêz³ów drzewa.
 */
public class CopyPasteHandler
{
	//
	//	Interfejsy publiczne
	//

	public interface Hook
	{
		public boolean moveElements(TreePath targetPath, TreePath[] sourcePaths);
		public boolean copyElements(TreePath targetPath, TreePath[] sourcePaths);
		public boolean canPutInClipboard(TreePath path);
		public boolean canPaste(TreePath targetPath, TreePath[] sourcePaths);
	}

	//
	//	Zmienne prywatne
	//

	// drzewo
	private final JTree tree;

	/**
	 * Decides which paths may go to the clipboard, where they may be pasted, and performs the
	 * actual move or copy.
	 */
	private final Hook hook;

	// schowek.
	private TreePath[] clipboard = null;

	// czy wkleiæ element, b¹dŸ przenieœæ.
	private boolean isCut = false;

	// akcje
	private final Action action_cut =
			new GenericAction("Wy&tnij",
					new Property("SmallIcon", ResourceManager.getIcon("actions/cut-to-clipboard.gif")),
					new Property("AcceleratorKey", KeyStroke.getKeyStroke(KeyEvent.VK_X, ActionEvent.CTRL_MASK)),
					new Property("MenuItemIcon", ResourceManager.getIcon("actions/cut-to-clipboard.gif")),
					new MethodInvocation(this, "cut"));

	/**
	 * Copy and paste start disabled and are enabled by selection changes and by cut or copy.
	 */
	private final Action action_copy =
			new GenericAction("&Kopiuj",
					new Property("SmallIcon", ResourceManager.getIcon("actions/copy-to-clipboard.gif")),
					new Property("AcceleratorKey", KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK)),
					new Property("MenuItemIcon", ResourceManager.getIcon("actions/copy-to-clipboard.gif")),
					new MethodInvocation(this, "copy"));

	private final Action action_paste =
			new GenericAction("W&klej",
					new Property("SmallIcon", ResourceManager.getIcon("actions/paste-from-clipboard.gif")),
					new Property("AcceleratorKey", KeyStroke.getKeyStroke(KeyEvent.VK_V, ActionEvent.CTRL_MASK)),
					new Property("MenuItemIcon", ResourceManager.getIcon("actions/paste-from-clipboard.gif")),
					new MethodInvocation(this, "paste"));

	//
	//	Konstruktor
	//

	/**
	 * Inicjuje drzewo.
	 */
	public CopyPasteHandler(JTree tree, Hook hook)
	{
		this.tree = tree;
		this.hook = hook;
		// nie ma nic do wycinania / kopiowania / wklejania
		action_cut.setEnabled(false);
		action_copy.setEnabled(false);
		action_paste.setEnabled(false);

		// dodaj s³uchacza zmiany wyboru.
		tree.getSelectionModel().addTreeSelectionListener(new GenericTreeSelectionListener(this, "selectionChanged"));

		// dodaj do drzewa s³uchacza zmian modelu
		// do obs³ugi usuwania elementów drzewa,
		// które s¹ w schowku.
		tree.getModel().addTreeModelListener(new TreeModelListener()
			{
				// Changes and insertions cannot invalidate clipboard paths, so they are ignored.
				public void treeNodesChanged(TreeModelEvent e)
				{
				}

				public void treeNodesInserted(TreeModelEvent e)
				{
				}

				public void treeNodesRemoved(TreeModelEvent e)
				{
					if (clipboard == null)
						return;
					// sprawdŸ, czy schowek zawiera usuwany wêze³.
					nodesRemoved(e.getPath(), e.getChildren());
				}

				public void treeStructureChanged(TreeModelEvent e)
				{
					// A structure change under a path is treated as removal of that path's last
					// node, which drops the clipboard if any clipboard element lies below it.
					if (clipboard == null)
						return;

					// Cala ga³¹Ÿ zosta³a zmieniona.
					// SprawdŸ, czy schowek równie¿ jest zmieniany.
					nodesRemoved(e.getPath(), null);
				}
			});

		// dodaj akcje anulowania, wycinania, kopiowania i wklejania.
		tree.registerKeyboardAction(new GenericActionListener(this, "cancel"), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_FOCUSED);
		// These bindings mirror the accelerators declared on the actions, so the keys also work
		// when the actions are not placed in a menu.
		tree.registerKeyboardAction(action_cut, KeyStroke.getKeyStroke(KeyEvent.VK_X, ActionEvent.CTRL_MASK), JComponent.WHEN_FOCUSED);
		tree.registerKeyboardAction(action_copy, KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK), JComponent.WHEN_FOCUSED);
		tree.registerKeyboardAction(action_paste, KeyStroke.getKeyStroke(KeyEvent.VK_V, ActionEvent.CTRL_MASK), JComponent.WHEN_FOCUSED);

		// inicjuj drzewo
		if (tree instanceof DesignerTree)
			((DesignerTree) tree).setCopyPasteHandler(this);
	}

	//
	// To nie powinno zachodziæ, jednak w razie,
	// gdyby jakiœ element ze schowka zosta³
	// usuniêty, nale¿y usun¹æ element ze schowka.
	// I odwrotnie, jeœli skasujemy element ze schowka,
	// trzeba go z niego usun¹æ.
	//
	private void nodesRemoved(Object[] removedPath, Object[] removedChildren)
	{
		// A change at the root level (a path of length one or less) may affect everything, so the
		// clipboard is cleared without checking each entry.
		if (removedPath.length <= 1)
		{
			cancel();
			return;
		}

		// get clipboard.
		TreePath[] clipboard = this.clipboard;

		// if there is nothing in the clipboard do nothing.
		if (clipboard == null)
			return;

		// sprawdŸ, czy schowek zawiera usuwane elementy.
		for (int i = 0; i < clipboard.length; ++i)
			if (isClipboardElementRemoved(clipboard[i], removedPath, removedChildren))
			{
				cancel();
				return;
			}
	}

	/**
	 * With children given, any clipboard path running through a removed child counts as removed;
	 * without them, only paths strictly below the changed node count, not the node itself.
	 */
	private static boolean isClipboardElementRemoved(TreePath path, Object[] removedPath, Object[] removedChildren)
	{
		// je¿eli tablica removedChildren jest równa null to
		// usuwany jest ostatni element removedPath.
		if (removedChildren != null)
		{
			// szukaj removedChildren w path.
			for (int i = 0; i < removedChildren.length; ++i)
				if (pathContains(path, removedChildren[i]))
					return true;

			return false;
		} else
		{
			// szukaj w path ostatniego elementu removedPath.
			Object removedNode = removedPath[removedPath.length - 1];

			// For example, with node B changed, path A/B/C is dropped but path A/B stays.
			if (pathContains(path, removedNode))
				// je¿eli tym elementem nie bêdzie koniec œcie¿ki path
				return path.getLastPathComponent() != removedNode;

			return false;
		}
	}

	/**
	 * Zwraca akcje zwi¹zana ze schowkiem.
	 */
	public Action[] getActions()
	{
		return new Action[] { action_cut, action_copy, action_paste };
	}

	//
	//	Uchwyty akcji wycinania, kopiowania i wklejania
	//

	/**
	 * Zwraca zaznaczone sciezki, ktore mozna umiescic w schowku,
	 * lub null, gdy nie ma takich sciezek.
	 */
	private TreePath[] getSelectionMovableToClipboard()
	{
		// zapamiêtaj wybrane wêz³y.
		TreePath[] treePaths = tree.getSelectionPaths();
		// Null means nothing is selected.
		if (treePaths == null)
			return null;

		// alokuj bufor na œcie¿ki.
		ArrayList paths = new ArrayList(treePaths.length);
		// sprawdzaj wszystkie wêz³y.
		for (int i = 0; i < treePaths.length; ++i)
		{
			TreePath path = treePaths[i];

			if (hook.canPutInClipboard(path))
				paths.add(path);
		}

		// Returns null rather than an empty array, so callers test a single condition.
		if (paths.size() == 0)
			return null;

		// zwróæ tablicê œcie¿ek.
		return (TreePath[]) paths.toArray(new TreePath[paths.size()]);
	}

	//
	// Aktualizuje drzewo dla zadanych elementów
	//
	private void updateTree(TreePath[] paths)
	{
		// uaktualnij element w drzewie.
		for (int i = 0; i < paths.length; ++i)
		{
			// uaktualnij element
			Rectangle bounds = tree.getPathBounds(paths[i]);
			// Bounds are null for paths that are not visible, such as those under collapsed nodes.
			if (bounds != null)
				tree.repaint(bounds);
		}
	}

	//
	// Ustawia element ze schowka.
	//
	private void setClipboard(TreePath[] clipboard)
	{
		// uaktualnij stary schowek w drzewie
		if (this.clipboard != null)
			updateTree(this.clipboard);

		// ustaw nowy schowek.
		this.clipboard = clipboard;

		// uaktualnij nowy schowek w drzewie.
		if (this.clipboard != null)
			updateTree(this.clipboard);
	}

	/**
	 * Œcinanie zaznaczonych elementów.
	 */
	public void cut()
	{
		// pobierz ci¹g wybranych elementów, które mog¹ byæ wyciête.
		TreePath[] paths = getSelectionMovableToClipboard();

		// te elementy nie mog¹ byæ wyciête
		if (paths == null)
			return;

		// ustaw elementy ze schowka
		setClipboard(paths);

		// przenieœ element ze schowka.
		isCut = true;

		// uaktualnij akcje.
		action_paste.setEnabled(true);
	}

	/**
	 * Kopiowanie zaznaczonych elementów.
	 */
	public void copy()
	{
		// pobierz ci¹g wybranych elementów, które mog¹ byæ skopiowane.
		TreePath[] paths = getSelectionMovableToClipboard();

		// te elementy nie mog¹ byæ skopiowane.
		if (paths == null)
			return;

		// ustaw elementy ze schowka
		setClipboard(paths);

		// przenieœ element ze schowka poprzez skopiowanie.
		isCut = false;

		// uaktualnij akcje.
		action_paste.setEnabled(true);
	}

	/**
	 * Wklejenie elementów schowka.
	 * @see #cancel()
	 * @see #cut()
	 * @see #copy()
	 * @see #getActions()
	 */
	public void paste()
	{
		// pobierz elementy schowka.
		TreePath[] clipboard = this.clipboard;

		// brak elementów w schowku.
		if (clipboard == null)
			return;

		// pobierz zaznaczone wêz³y drzewa.
		TreePath targetPath = tree.getSelectionPath();
		// Only the lead selection is used as the paste target, even when several nodes are
		// selected.
		if (targetPath == null)
			return;

		// czy mo¿na wkleiæ elementy schowka.
		if (!hook.canPaste(targetPath, clipboard))
			return;

		// jeœli przenosi siê elementy, to nale¿y sprawdziæ
		// cyklicznoœæ zale¿noœci.
		if (isCut && checkForCircularity(targetPath, clipboard))
		{
			// A cut item cannot be moved into itself or into one of its own descendants; copying
			// is not checked.
			showErrorMessage("Zale\u017cno\u015b\u0107 cykliczna");
			return;
		}

		// zmienna pomocnicza
		boolean result;

		// przenieœ lub skopiuj elementy.
		if (isCut)
			result = hook.moveElements(targetPath, clipboard);
		else
			result = hook.copyElements(targetPath, clipboard);

		// je¿eli nie powiod³a siê operacja przenoszenia lub
		// kopiowania.
		if (!result)
			return;

		// anuluj wycinanie.
		cancel();
	}

	private void showErrorMessage(String message)
	{
		Messages.showErrorMessage(tree, message);
	}

	//
	// Czy nie przenosi siê elementów do siebie.
	//
	private boolean checkForMovingElementToItself(TreePath newElementPath, TreePath[] paths)
	{
		// Compares by identity with the last component of each path.
		Object newElement = newElementPath.getLastPathComponent();
		for (int i = 0; i < paths.length; ++i)
			if (newElement == paths[i].getLastPathComponent())
				return true;

		return false;
	}

	//
	// Sprawdza, czy sciezka docelowa przechodzi przez ktorys z elementow schowka.
	//
	private boolean checkForCircularity(TreePath newElementPath, TreePath[] paths)
	{
		for (int i = 0; i < paths.length; ++i)
			if (pathContains(newElementPath, paths[i].getLastPathComponent()))
				return true;

		return false;
	}


	/**
	 * Anuluje wycinanie i kopiowanie.
	 */
	public void cancel()
	{
		// nie ma ju¿ elementów w schowku.
		setClipboard(null);
		// The clipboard is kept after a failed hook operation and cleared only after a successful
		// paste.
		isCut = false;
		// nie ma nic do wklejenia.
		action_paste.setEnabled(false);
	}

	/**
	 * Uaktualnia dostepnosc akcji po zmianie zaznaczenia.
	 */
	public void selectionChanged()
	{
		// pobierz zaznaczony wêze³.
		TreePath selectedNodePath = tree.getSelectionPath();
		// Only the lead path is checked here, while cut and copy themselves filter the whole
		// selection.
		boolean canPutInClipboard = selectedNodePath != null && hook.canPutInClipboard(selectedNodePath);
		// The selected path may be null here, so the hook must accept a null target.
		boolean canPaste = clipboard != null && hook.canPaste(selectedNodePath, clipboard);

		// wycinanie/kopiowanie z hook w zaznaczonych elementach.
		action_cut.setEnabled(canPutInClipboard);
		action_copy.setEnabled(canPutInClipboard);
		action_paste.setEnabled(canPaste);
	}

	//
	//	Zapytania o stan wêz³a
	//

	/**
	 * Zwraca prawdê, jeœli dany element jest w trybie wycinania.
	 */
	public boolean isCut(Object node)
	{
		// The cut and copied states share one clipboard, and the flag tells them apart.
		return isInClipboard(node) && isCut;
	}

	/**
	 * Zwraca prawdê, jeœli dany element jest w trybie kopiowania.
	 */
	public boolean isCopied(Object node)
	{
		return isInClipboard(node) && !isCut;
	}

	/**
	 * Zwraca prawdê, jeœli dany element jest w schowku.
	 */
	public boolean isInClipboard(Object node)
	{
		// elementy schowka.
		TreePath[] paths = clipboard;

		if (paths == null)
			return false;

		for (int i = 0; i < paths.length; ++i)
			if (paths[i].getLastPathComponent() == node)
				return true;

		return false;
	}

	//
	//	Metody klasowe
	//

	/**
	 * Czy jedna tablica jest pocz¹tkiem drugiej.
	 */
	private static boolean isSubPath(Object[] sub, Object[] all)
	{
		// sub nie mo¿e byæ d³u¿sze od all.
		if (sub.length > all.length)
			return false;

		// The loop only runs up to the length of sub, so only a prefix of all is compared.
		int length = sub.length;

		for (int i = 0; i < length; ++i)
			if (sub[i] != all[i])
				return false;

		return true;
	}

	private static boolean pathContains(TreePath path, Object node)
	{
		// Node comparison uses identity, not equals.
		int count = path.getPathCount();
		for (int i = 0; i < count; ++i)
			if (node == path.getPath()[i])
				return true;

		return false;
	}
}
