package designer.gui;

import java.awt.Component;

import javax.swing.JTabbedPane;

public class SmartTabbedPane extends JTabbedPane
{	  
	public void setSelectedIndex(int index)
    {
        // Validate the component before it gets shown.
        Component component=index != -1 ? getComponentAt(index) : null;
        // A tab added while hidden may never have been laid out; validating before selection lets
        // it appear fully laid out.
        if (component != null && component.isValid() == false)
        {
            component.validate();
        }
        super.setSelectedIndex(index);
    }
    
    /*
        Make sure that tabbed pane, tabs and selected component
        are valid.
    */
    public void validateTree()
    {
        // Lay out only the pane and the selected tab, not the hidden tabs.
        if(isValid()==false)
        {
            doLayout();
            Component component=getSelectedComponent();
            if(component!=null) component.validate();
        }
    }
}
