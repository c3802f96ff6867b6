/*
 * Shows a single connection-status window for a database context. install creates a handler that
 * listens to the application's context changes and to the module's connection-state events; the
 * module must be a DefaultDatabaseModule. Each event records a State and schedules run on the
 * Swing event thread. There, ACTIVE only relabels an already existing window, while BROKEN or
 * CONNECTING opens it. The handler hides the window when its context stops being active and
 * unregisters both listeners when the context is removed.
 */
package designer.db;

import designer.Application;
import designer.gui.Borders;
import designer.gui.DesignerFrame;
import designer.gui.Ignorable;
import designer.util.Utils;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import torn.bo.DefaultDatabaseModule;
import torn.bo.event.ConnectionStateEvent;
import torn.bo.event.ConnectionStateListener;
import torn.dynamic.MethodInvocation;
import torn.gui.GUIUtils;
import torn.gui.GenericAction;
import torn.util.Property;
import torn.util.ResourceManager;

public class ConnectionStateMonitor
{
	public static void install(DBContext context)
	{
		new ConnectionStateHandler(context);
	}

	public static void showMonitorFrame()
	{
		MonitorFrame.showMonitorFrame();
	}


	static final class ConnectionStateHandler implements ContextListener, Runnable, ConnectionStateListener
	{
		final DBContext context;
		/**
		 * Holds the latest state; run reads whatever is current when it executes, so several rapid
		 * changes may display only the last one.
		 */
		State state = State.ACTIVE;

		ConnectionStateHandler(DBContext context)
		{
			super();
			this.context = context;
			Application.addContextListener(this);
			((DefaultDatabaseModule) context.getModule()).addConnectionStateListener(this);
		}

/************************* ConnectionStateListener interface implementation *************************/

		public void connectionActivated(ConnectionStateEvent e)
		{
			setState(State.ACTIVE);
		}
		public void connectionLost(ConnectionStateEvent e)
		{
			setState(State.BROKEN);
		}
		public void reconnectingFailed(ConnectionStateEvent e)
		{
			setState(State.BROKEN);
		}
		public void reconnectingStarted(ConnectionStateEvent e)
		{
			setState(State.CONNECTING);
		}

/****************************** ContextListener interface implementation ******************************/

		public void activeContextChanged(DBContext oldContext, DBContext newContext)
		{
			// Leaving this context hides the window; becoming active again re-posts the saved
			// state so the window matches this context's connection.
			if (oldContext == context)
				close();
			else if (newContext == context)
				setState(state);
		}

		public void contextAdded(DBContext context)
		{
		}
		public void contextRemoved(DBContext context)
		{
			if (context == this.context)
				dispose();
		}

/******************************** implementation ********************************/

		void setState(State state)
		{
			this.state = state;
			// The frame work is deferred to the event dispatch thread; run does the actual update
			// there.
			SwingUtilities.invokeLater(this);
		}
		public void run()
		{
			if (state == State.ACTIVE)
				MonitorFrame.setMonitorFrameState(state);
			else
				MonitorFrame.showMonitorFrame(state);
		}

		void close()
		{
			MonitorFrame.hideMonitorFrame();
		}
		void dispose()
		{
			// Both registrations from the constructor are undone here, so the handler stops
			// receiving events.
			MonitorFrame.hideMonitorFrame();
			Application.removeContextListener(this);
			((DefaultDatabaseModule) context.getModule()).removeConnectionStateListener(this);
		}
	}


	static final class MonitorFrame extends DesignerFrame implements Ignorable
	{
		final JLabel icon;
		final JLabel text;

		MonitorFrame()
		{
			super("Stan połączenia");
			icon = new JLabel();
			text = new JLabel();

			// The OK action calls this frame's close method by name through MethodInvocation.
			GenericAction ok = new GenericAction("&OK",
					new Property("SmallIcon", ResourceManager.getIcon("basic/ok.gif")),
					new MethodInvocation(this, "close")
			);

			JPanel cp = new JPanel(new BorderLayout());
			icon.setBorder(Borders.empty4Pixels);
			cp.add(icon, BorderLayout.WEST);
			text.setBorder(Borders.empty4Pixels);
			cp.add(GUIUtils.centerHorizontally(text), BorderLayout.CENTER);
			JPanel bp = GUIUtils.createButtonPanel(true, new Action[] {ok});
			bp.setBorder(new EmptyBorder(12, 2, 2, 2));
			cp.add(bp, BorderLayout.SOUTH);
			cp.setBorder(Borders.empty6Pixels);
			setContentPane(cp);
			Utils.closeOnEscapeStroke(this);
		}

		/**
		 * Keeps the window at least 220 pixels wide, whatever the length of the status text.
		 */
		public Dimension getPreferredSize()
		{
			Dimension d = super.getPreferredSize();
			return new Dimension(Math.max(d.width, 220), d.height);
		}

		/**
		 * One window shared by all handlers, created on first show; hiding closes it but keeps the
		 * instance for reuse.
		 */
		private static MonitorFrame instance;
		static void setMonitorFrameState(State state)
		{
			if (instance != null)
			{
				instance.icon.setIcon(state.icon);
				instance.text.setText(state.text);
			}
		}
		static void showMonitorFrame(State state)
		{
			// Packing happens only when the window is created; later states reuse its existing
			// size.
			if (instance == null)
			{
				instance = new MonitorFrame();
				setMonitorFrameState(state);
				instance.pack();
			}
			else
				setMonitorFrameState(state);
			instance.show();
		}
		static void hideMonitorFrame()
		{
			if (instance != null)
				instance.close();
		}
		/**
		 * Reopens an existing window with its current labels, or creates one showing ACTIVE.
		 */
		static void showMonitorFrame()
		{
			if (instance != null)
				instance.show();
			else
				showMonitorFrame(State.ACTIVE);
		}
	}


	/**
	 * Fixed instances compared by identity; each icon is loaded once, when the class initialises.
	 */
	static final class State
	{
		final Icon icon;
		final String text;

		State(String iconPath, String text)
		{
			this.icon = ResourceManager.getIcon(iconPath);
			this.text = text;
		}

		static final State ACTIVE = new State("connection-monitor/active.gif", "Połączony");
		static final State BROKEN = new State("connection-monitor/broken.gif", "Nie połączony");
		static final State CONNECTING = new State("connection-monitor/connecting.gif", "Próbuję ponowić połączenie ...");
	}
}
