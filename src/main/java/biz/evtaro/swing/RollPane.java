/*
 * A titled pane whose content can be rolled up by clicking its button, its label or its top
 * separator. The GridBagLayout children sit at fixed indexes: button 0, horizontal separator 1,
 * vertical separator 2, label 3, and optional content 4. The accessors and setRolled depend on
 * these indexes. Rolling hides the content, swaps the button icon, sets the pane's weighty in the
 * parent's GridBagLayout to zero (and restores it on unrolling), then calls every registered
 * action listener with a null event.
 */
package biz.evtaro.swing;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.event.EventListenerList;

public class RollPane extends JComponent
{
	public RollPane(String name, Component c, boolean rolled)
	{
		this(name, c);
		// Runs after the children exist, since setRolled needs the content at index 4.
		setRolled(rolled);
	}
	public RollPane()
	{
		// Without content there is no child at index 4: the pane is not rolled, and setRolled does
		// nothing until setComponent gives it one.
		this("", null);
	}
	
	public RollPane(String name, Component c)
	{
		setLayout(new GridBagLayout());
		// subIcon marks the expanded state, and setRolled switches it to addIcon.
		JButton btn = new JButton(subIcon);
		btn.setMargin(new Insets(0, 0, 0, 0));
		btn.setFocusable(false);
		
		btn.addActionListener(new ActionListener()
{
	public void actionPerformed(ActionEvent e)
	{
		setRolled(!isRolled());
	}
});
		
		// Row 0 holds the button in column 0, the label in column 1 and a separator in column 2,
		// whose weightx of 5 takes the spare width. Row 1 holds a vertical separator under the
		// button and the content spanning columns 1 and 2.
		add(btn, 
				new GridBagConstraints(0, 0, 1, 1, 0.0, 
						0.0, 
						GridBagConstraints.CENTER, 
						GridBagConstraints.NONE, 
						new Insets(1, 1, 1, 2), 
						0, 
						0));
		
		
		add(new JSeparator(JSeparator.HORIZONTAL), 
				new GridBagConstraints(2, 
						0, 
						1, 
						1, 
						5.0, 
						0.0, 
						GridBagConstraints.CENTER, 
						GridBagConstraints.HORIZONTAL, 
						new Insets(1, 1, 1, 1), 
						0, 
						0));
		add(new JSeparator(JSeparator.VERTICAL), 
				new GridBagConstraints(0, 
						1, 
						1, 
						1, 
						0, 
						0, 
						GridBagConstraints.CENTER, 
						GridBagConstraints.VERTICAL, 
						new Insets(1, 1, 1, 1), 
						0, 
						0));
		
		add(new JLabel(name), new GridBagConstraints(1, 
				0, 
				1, 
				1, 
				0.0, 
				0.0, 
				GridBagConstraints.CENTER, 
				GridBagConstraints.NONE, 
				new Insets(1, 1, 1, 1), 
				0, 
				0));
		if(c != null)
		add(c, new GridBagConstraints(1, 
				1, 
				2, 
				1, 
				1.0, 
				1.0, 
				GridBagConstraints.CENTER, 
				GridBagConstraints.BOTH, 
				new Insets(1, 1, 1, 1), 
				0, 
				0));
		setAlignmentY(0);
		// While the button is disabled, clicks and hovering do nothing. On hover, the label is
		// underlined by putting the HTML prefix in front of its text, and the prefix is stripped
		// on exit. The startsWith check keeps the prefix from stacking on repeated enters.
		MouseListener ml = new MouseAdapter()
		{
			final String hlPrefix = "<html><nobr><u>";
			public void mouseClicked(MouseEvent e)
			{
				if(!getButton().isEnabled())
					return;
				
				setRolled(!isRolled());
			}
			
			public void mouseEntered(MouseEvent e)
			{
				if(!getButton().isEnabled())
					return;
				
				if(getLabel().getText().startsWith(hlPrefix));
				else
					getLabel().setText(hlPrefix + getLabel().getText());
			}
			public void mouseExited(MouseEvent e)
			{
				if(!getButton().isEnabled())
					return;
				
				if(getLabel().getText().startsWith(hlPrefix))
				{
					getLabel().setText(getLabel().getText().substring(hlPrefix.length()));
				}
			}
		};
		getLabel().addMouseListener(ml);
		// Index 1 is the horizontal separator, so the rest of the title row also reacts to clicks.
		getComponent(1).addMouseListener(ml);
		
		addHierarchyListener(new HierarchyListener()
		{
			public void hierarchyChanged(HierarchyEvent e)
			{
				// Toggling twice leaves the state unchanged, but it reapplies the weighty to the
				// new parent's constraints and calls the listeners twice. Without content, both
				// calls return at once.
				setRolled(!isRolled());
				setRolled(!isRolled());
			}
		});
	}
	
	public JLabel getLabel()
	{
		// Relies on the construction order; setButton and setComponent insert at fixed indexes to
		// keep it.
		return (JLabel)getComponent(3);
	}
	
	public JComponent getComponent()
	{
		return getComponentCount() > 4 ?
				(JComponent)getComponent(4) : null;
		
	}
	
	public void setComponent(JComponent component)
	{
		if(component == getComponent())
			return;
		if(getComponentCount() > 4)
			remove(4);
		// Inserted at index 4 so that getComponent, isRolled and setRolled find it. A component
		// that is already invisible makes the pane count as rolled.
		add(component, 
				new GridBagConstraints(1, 
						1, 
						2, 
						1, 
						1.0, 
						1.0, 
						GridBagConstraints.CENTER, 
						GridBagConstraints.BOTH, 
						new Insets(1, 1, 1, 1), 
						0, 
						0), 4);
		
		revalidate();
		repaint();
	}
	
	public JButton getButton()
	{
		return (JButton)getComponent(0);
	}
	
	public void setButton(JButton button)
	{
		if(button == getComponent(0))
			return;
		
		remove(0);
		add(button, 
				new GridBagConstraints(0, 
						0, 
						1, 
						1, 
						0, 
						0, 
						GridBagConstraints.CENTER, 
						GridBagConstraints.NONE, 
						new Insets(1, 1, 1, 1), 
						0, 
						0), 0);
		
		revalidate();
		repaint();
	}
	
	public void setRolled(boolean rolled)
	{
		// Does nothing without content or when the state already matches.
		if(isRolled() == rolled || getComponentCount() <= 4)
			return;
		
		getButton().setIcon(rolled ? addIcon : subIcon);
		getComponent(4).setVisible(!rolled);
		if(null==getParent())
			return;
		else if(!(getParent().getLayout() instanceof GridBagLayout))
			;
		else if(!(getParent().getLayout() instanceof GridBagLayout))
			;
		else
		{
			GridBagLayout l = (GridBagLayout)getParent().getLayout();
			GridBagConstraints c = l.getConstraints(this);
			if(null == c)
				;
			else
			{
				// Example: with a parent weighty of 1.0, rolling saves 1.0 and sets 0; unrolling
				// puts 1.0 back. If something set a nonzero weighty while rolled, that value is
				// kept and saved.
				if(rolled)
				{
					oldWeight = c.weighty;
					c.weighty = 0;
				}
				else
				{
					if(0 != c.weighty)
						oldWeight = c.weighty;
					
					c.weighty = oldWeight;
				}
				// getConstraints returns a copy, so the change only takes effect once it is set
				// back.
				l.setConstraints(this, c);
			}
		}
		
		revalidate();
		
		// Listeners receive a null event, so they must not read it.
		Object[] listeners = listenerList.getListeners(ActionListener.class);
		for(Object listener : listeners)
		{
			((ActionListener)listener).actionPerformed(null);
		}
	}
	
	public boolean isRolled()
	{
		// Rolled means that content exists and is hidden.
		return getComponentCount() > 4 && !getComponent(4).isVisible();
	}
	
	public void addActionListener(ActionListener actionListener)
	{
		listenerList.add(ActionListener.class, actionListener);
	}
	
	public void removeActionListener(ActionListener actionListener)
	{
		listenerList.remove(ActionListener.class, actionListener);
	}
	
	public ActionListener[] getActionListeners()
	{
		return listenerList.getListeners(ActionListener.class);
	}
	
	protected EventListenerList listenerList = new EventListenerList();
	/**
	 * Holds the parent's weighty from the last roll, restored on unroll.
	 */
	private double oldWeight = 0;
	
	/**
	 * Loaded from images beside this class; a missing resource makes the class fail to initialize.
	 */
	public static final Icon subIcon = new ImageIcon(RollPane.class.getResource("sub.png"));
	public static final Icon addIcon = new ImageIcon(RollPane.class.getResource("add.png"));
	public static final Icon closeIcon = new ImageIcon(RollPane.class.getResource("xsmall.png"));
}
