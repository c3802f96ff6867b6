/* Stand-in for torn.editor.completion.CodeCompletionManager of the torn library (the maker's own,
   served nowhere), written from the designer's calls. */
package torn.editor.completion;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.DefaultListCellRenderer;
import javax.swing.InputMap;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/**
 * Code completion of a text component: Ctrl+Space lists the expansion manager's opportunities
 * under the caret. Up and Down choose, Enter puts the chosen one in, Escape closes the list;
 * typing on narrows the list (it closes when nothing is left).
 */
public class CodeCompletionManager {
    private static final KeyStroke CTRL_SPACE = KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.CTRL_MASK);

    private final JTextComponent textComponent;
    private final AbstractExpansionManager expansionManager;
    private final JList list = new JList();
    private final JPopupMenu popup = new JPopupMenu();
    /** The bindings the list's keys had while it is shown. */
    private final Map savedBindings = new HashMap();
    private final CaretListener narrowing = new CaretListener() {
        public void caretUpdate(CaretEvent e) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (popup.isVisible())
                        refresh();
                }
            });
        }
    };

    public CodeCompletionManager(JTextComponent textComponent, AbstractExpansionManager expansionManager) {
        this.textComponent = textComponent;
        this.expansionManager = expansionManager;
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setFocusable(false);
        list.setVisibleRowCount(8);
        list.setCellRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList l, Object value, int index, boolean selected, boolean focus) {
                super.getListCellRendererComponent(l, value, index, selected, focus);
                ExpansionOpportunity opportunity = (ExpansionOpportunity) value;
                setText(opportunity.getCaption());
                setIcon(opportunity.getIcon());
                return this;
            }
        });
        list.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2)
                    choose();
            }
        });
        popup.setFocusable(false);
        popup.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                hidden();
            }

            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });
        popup.add(new JScrollPane(list));
        textComponent.getActionMap().put("code-completion-up", new Move(-1));
        textComponent.getActionMap().put("code-completion-down", new Move(1));
        textComponent.getActionMap().put("code-completion-choose", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                choose();
            }
        });
        textComponent.getActionMap().put("code-completion-cancel", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                hide();
            }
        });
        textComponent.getActionMap().put("code-completion", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                show();
            }
        });
    }

    /** Binds Ctrl+Space to the completion and shows it at once. */
    public void activate() {
        textComponent.getInputMap().put(CTRL_SPACE, "code-completion");
        show();
    }

    public boolean isShowing() {
        return popup.isVisible();
    }

    void show() {
        if (!textComponent.isEditable() || !refresh() || popup.isVisible())
            return;
        try {
            Rectangle caret = textComponent.modelToView(textComponent.getCaretPosition());
            popup.show(textComponent, caret.x, caret.y + caret.height);
        } catch (BadLocationException e) {
            return;
        }
        InputMap inputMap = textComponent.getInputMap();
        bind(inputMap, KeyEvent.VK_UP, "code-completion-up");
        bind(inputMap, KeyEvent.VK_DOWN, "code-completion-down");
        bind(inputMap, KeyEvent.VK_ENTER, "code-completion-choose");
        bind(inputMap, KeyEvent.VK_ESCAPE, "code-completion-cancel");
        textComponent.addCaretListener(narrowing);
    }

    private void bind(InputMap inputMap, int key, String action) {
        KeyStroke stroke = KeyStroke.getKeyStroke(key, 0);
        savedBindings.put(stroke, inputMap.get(stroke));
        inputMap.put(stroke, action);
    }

    void hide() {
        popup.setVisible(false);
    }

    /** Gives the list's keys back (the popup also closes by itself, e.g. on a click elsewhere). */
    private void hidden() {
        textComponent.removeCaretListener(narrowing);
        InputMap inputMap = textComponent.getInputMap();
        for (Iterator it = savedBindings.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            if (entry.getValue() == null)
                inputMap.remove((KeyStroke) entry.getKey());
            else
                inputMap.put((KeyStroke) entry.getKey(), entry.getValue());
        }
        savedBindings.clear();
    }

    /** Lists the opportunities at the caret; false (and the list closes) when there are none. */
    private boolean refresh() {
        ExpansionOpportunity[] opportunities = expansionManager.getExpansionOpportunities(
                textComponent.getDocument(), textComponent.getCaretPosition());
        if (opportunities == null || opportunities.length == 0) {
            if (popup.isVisible())
                hide();
            return false;
        }
        list.setListData(opportunities);
        list.setSelectedIndex(0);
        if (popup.isVisible())
            popup.pack();
        return true;
    }

    void choose() {
        ExpansionOpportunity opportunity = (ExpansionOpportunity) list.getSelectedValue();
        hide();
        if (opportunity == null)
            return;
        try {
            textComponent.setCaretPosition(opportunity.expand());
        } catch (BadLocationException e) {
            // the text changed under the list; nothing is put in
        }
    }

    final class Move extends AbstractAction {
        private final int step;

        Move(int step) {
            this.step = step;
        }

        public void actionPerformed(ActionEvent e) {
            int size = list.getModel().getSize();
            int index = Math.max(0, Math.min(size - 1, list.getSelectedIndex() + step));
            list.setSelectedIndex(index);
            list.ensureIndexIsVisible(index);
        }
    }
}
