/*
 * Wraps a selector's pane in a larger BorderLayout panel carrying button bars and returns a new
 * selector built around that panel through ComponentFactory.replaceSelectorPane. Every variant
 * places the original pane inside a JScrollPane in the centre; small buttons go in horizontal bars
 * at NORTH, large buttons in an equal-width bar wrapped in a SlidePane at SOUTH. Callers should
 * use the returned selector in place of the one they passed in.
 */
package designer.gui;

import java.awt.BorderLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import torn.acl.ComponentFactory;
import torn.acl.Selector;
import torn.gui.ButtonPane;
import torn.gui.GUIUtils;
import torn.gui.SlidePane;

public class MenuFactory
{
    /*
        Puts a small button bar above the selector pane.
        Result of this method is new selector, which replaces the old one.
    */
    public static Selector appendSmallTopMenu (Selector selector, Object [] buttons)
    {
        // The border goes on the bar itself, since it is the only component at NORTH.
        ButtonPane pane = GUIUtils.createButtonBar(SwingConstants.HORIZONTAL, 2, false, new Insets(0, 0, 0, 0), buttons);
        pane.setBorder(Borders.empty2Pixels);

        JPanel big_pane = new JPanel(new BorderLayout());
        big_pane.add(new JScrollPane(selector.getPane()), BorderLayout.CENTER);
        big_pane.add(pane, BorderLayout.NORTH );

        // The old selector's pane now lives inside big_pane, so the returned selector is the one
        // to keep.
        return ComponentFactory.replaceSelectorPane(selector, big_pane);
    }

    // two different kind of small buttons aligned to the left and right
    // of the selector pane.
    public static Selector appendSmallTopMenu (Selector selector, Object [] left_buttons, Object [] right_buttons)
    {
        ButtonPane left_pane = GUIUtils.createButtonBar(
            SwingConstants.HORIZONTAL,
            2, false,
            new Insets(0, 0, 0, 0),
            left_buttons);

        ButtonPane right_pane = GUIUtils.createButtonBar(
            SwingConstants.HORIZONTAL,
            2, false,
            new Insets(0, 0, 0, 0),
            right_buttons);

        // A header panel holds both bars; its border applies around the pair rather than around
        // each bar.
        JPanel pane = new JPanel(new BorderLayout());
        pane.setBorder(Borders.empty2Pixels);
        pane.add(left_pane, BorderLayout.WEST);
        // Glue fills the centre so the left bar stays at the west edge and the right bar at the
        // east edge as the header widens.
        pane.add(Box.createHorizontalGlue(), BorderLayout.CENTER);
        pane.add(right_pane, BorderLayout.EAST);

        JPanel big_pane = new JPanel(new BorderLayout());
        big_pane.add(new JScrollPane(selector.getPane()), BorderLayout.CENTER);
        big_pane.add(pane, BorderLayout.NORTH );

        return ComponentFactory.replaceSelectorPane(selector, big_pane);
    }

    /*
        Small buttons go above the selector, bottom buttons go to
        a sliding panel below it.
    */
    public static Selector appendSmallTopMenuAndBigBottomMenu (Selector selector, Object [] left_buttons, Object [] right_buttons, Object [] bottom_buttons)
    {
        ButtonPane left_pane = GUIUtils.createButtonBar(
            SwingConstants.HORIZONTAL,
            2,
            false,
            new Insets(0, 0, 0, 0),
            left_buttons);

        ButtonPane right_pane = GUIUtils.createButtonBar(
            SwingConstants.HORIZONTAL,
            2,
            false,
            new Insets(0, 0, 0, 0),
            right_buttons);

        // Same header layout as the two-group variant: left bar west, glue in the centre, right
        // bar east.
        JPanel pane = new JPanel(new BorderLayout());
        pane.setBorder(Borders.empty2Pixels);
        pane.add(left_pane, BorderLayout.WEST);
        pane.add(Box.createHorizontalGlue(), BorderLayout.CENTER);
        pane.add(right_pane, BorderLayout.EAST);

        // Large bottom buttons share one width, never narrower than 60, so a row of short labels
        // still lines up evenly.
        ButtonPane bottom_pane = GUIUtils.createButtonBar(SwingConstants.HORIZONTAL, 0, true, new Insets(2, 8, 2, 8), bottom_buttons);
        bottom_pane.setBorder(Borders.empty6Pixels);
        bottom_pane.setAllButtonsHaveEqualSize(true);
        bottom_pane.setMinimumButtonWidth(60);

        JPanel big_pane = new JPanel(new BorderLayout());
        big_pane.add(new JScrollPane(selector.getPane()), BorderLayout.CENTER);
        big_pane.add(pane, BorderLayout.NORTH );
        // The bottom bar goes inside a SlidePane rather than directly at SOUTH.
        big_pane.add(new SlidePane(bottom_pane), BorderLayout.SOUTH);

        return ComponentFactory.replaceSelectorPane(selector, big_pane);
    }

    /*
        It creates large sliding panel aligned to the
        bottom of the component.
    */
    public static Selector appendBigBottomMenu (Selector selector, Object [] buttons)
    {
        // Same large-button setup as the bottom bar in appendSmallTopMenuAndBigBottomMenu, without
        // a top bar.
        ButtonPane buttonPane = GUIUtils.createButtonBar(SwingConstants.HORIZONTAL, 0, true, new Insets(2, 8, 2, 8), buttons);
        buttonPane.setBorder(Borders.empty6Pixels);
        buttonPane.setAllButtonsHaveEqualSize(true);
        buttonPane.setMinimumButtonWidth(60);

        JPanel big_pane = new JPanel(new BorderLayout());
        big_pane.add(new JScrollPane(selector.getPane()), BorderLayout.CENTER );
        big_pane.add(new SlidePane(buttonPane), BorderLayout.SOUTH );

        return ComponentFactory.replaceSelectorPane(selector, big_pane);
    }
}
