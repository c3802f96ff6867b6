/*
 * Adapts a Form to the editor-module contract used by the editor. setContent enables the form,
 * copies the entity's key into an "ID" field when the form has one, then imports the entity's data
 * through DataTransfer. save copies form data back into the entity, and validate relies on the
 * form's own checks. Every form data change is passed on through fireContentChanged. The form
 * starts disabled, and clearContent disables and empties it again.
 */
package designer.gui;

import designer.db.DBContext;
import designer.util.DataTransfer;
import designer.util.Messages;

import java.awt.Component;

import torn.bo.DBException;
import torn.bo.Entity;
import torn.gui.form.Form;
import torn.util.ValidationException;
import torn.util.VetoException;

/**
 * Default implementation of form-based EditorModule.
 */
class FormEditorModule extends AbstractEditorModule implements torn.gui.form.FormListener
{
	private final Form form;
	private final Component pane;
	private final DBContext context;
	


	FormEditorModule( String name, Form form, Component pane, DBContext context )
	{
		super( name );

		this.form = form;
		this.pane = pane;
		this.context = context;

		// The form stays disabled until setContent loads an item.
		this.form.setEnabled( false );
		this.form.addFormListener( this );
	}


	public Component getPane()
	{
		return pane;
	}



	public void clearContent()
	{
		form.setEnabled( false );
		form.clear();
	}


	public void setContent( Object item ) throws VetoException
	{
		try
		{
			form.setEnabled( true );

			// Only forms that declare an "ID" field receive the key; other forms skip this step.
			if ( form.getFields().contains( "ID" ) )
				form.setField( "ID", ( (Entity)item ).getKey() );

			DataTransfer.importDataFromObject( context, form, (Entity)item );
		}

		catch ( DBException ex )
		{
			// A database failure while loading becomes a plain veto; unlike save, no message is
			// shown here.
			throw new VetoException();
		}
	}


	/**
	 * Calls {@link Form#validateContents()} method.
	 *
	 * @see Form#validateContents()
	 */
	public void validate( Object objectDesigned ) throws ValidationException
	{
		form.validateContents();
	}


	public void save( Object objectDesigned ) throws VetoException
	{
		try
		{
			DataTransfer.importDataToObject( (Entity)objectDesigned, form );
		}
		
		catch ( DBException ex )
		{
			Messages.showErrorMessage( getPane(), ex );
			throw new VetoException();
		}
	}



	public void fieldAdded( torn.gui.form.FormEvent ev )
	{}


	public void dataChanged( torn.gui.form.FormEvent ev )
	{
		fireContentChanged();
	}



}
