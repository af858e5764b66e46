package unnamed;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The value list of a portion picker. The first row is an edit field for
 * typing a value; the rows below hold the values to pick, {@link #getColumnCount()}
 * values per row.
 * <p>
 * The values are built from: a first value and a step, repeated for a count of
 * fine steps; then coarse steps (the step times a factor) for a count of coarse
 * steps; in the carbohydrate and portion mode (2) fractions of the first value
 * come before them. The current value is always one of the values.
 */
public class ValueListAdapter extends BaseAdapter implements View.OnClickListener, TextView.OnEditorActionListener
{
	private final Context context;
	private final LayoutInflater inflater;
	private final EditText editField;
	private final List<Double> values = new ArrayList<>();

	private int columnCount;
	private double value;
	private CharSequence label;
	private CharSequence valueLabel;
	private NumberFormat format;

	private ValueChangeListener valueChangeListener;
	private PortionListener portionListener;

	/**
	 * A value list with the given columns; the values are set up later with
	 * {@link #setupItems} or {@link #setupPortionItems}
	 */
	public ValueListAdapter( Context context, int columnCount, NumberFormat format )
	{
		this.context = context;
		this.inflater = LayoutInflater.from( context );
		this.columnCount = Math.max( 1, Math.min( 4, columnCount ) );
		this.format = format;
		this.editField = (EditText) this.inflater.inflate( LayoutIds.portion_picker_value_edit, null, false );
		this.editField.setOnEditorActionListener( this );
	}

	/**
	 * A value list set up at once, see {@link #setupItems}
	 */
	public ValueListAdapter( Context context, CharSequence label, int mode, int columnCount, double value,
			double firstValue, double step, int fineCount, double coarseCount, double fractionCount, int coarseFactor,
			NumberFormat format )
	{
		this( context, columnCount, format );
		setupItems( label, mode, columnCount, value, firstValue, step, fineCount, coarseCount, fractionCount, coarseFactor, format );
	}

	/**
	 * Sets up the values of the list
	 * @param label the unit name shown as hint of the edit field
	 * @param mode 1 for mass and capacity units, 2 for carbohydrate units and portions (with fractions)
	 * @param columnCount values per row
	 * @param value the current value
	 * @param firstValue the first (smallest whole) value
	 * @param step the step between the fine values
	 * @param fineCount the number of fine values
	 * @param coarseCount the number of coarse values after the fine ones
	 * @param fractionCount the first value is split into this many parts in mode 2
	 * @param coarseFactor the coarse step is the step times this factor
	 * @param format the number format of the values, null for the default
	 */
	public void setupItems( CharSequence label, int mode, int columnCount, double value,
			double firstValue, double step, int fineCount, double coarseCount, double fractionCount, int coarseFactor,
			NumberFormat format )
	{
		this.label = label;
		this.valueLabel = null;
		if ( columnCount > 0 )
		{
			this.columnCount = Math.max( 1, Math.min( 4, columnCount ) );
		}
		if ( format != null )
		{
			this.format = format;
		}
		this.values.clear();

		final int fractions = (int) fractionCount;
		if ( mode == 2 && fractions > 1 )
		{
			for ( int k = 1; k < fractions; k++ )
			{
				this.values.add( firstValue * k / fractions );
			}
		}
		double last = firstValue;
		for ( int i = 0; i < fineCount; i++ )
		{
			last = firstValue + i * step;
			this.values.add( last );
		}
		final double coarseStep = step * coarseFactor;
		for ( int j = 1; j <= (int) coarseCount; j++ )
		{
			this.values.add( last + j * coarseStep );
		}
		this.value = -1.0;
		setValue( value );
		this.editField.setHint( label );
		notifyDataSetChanged();
	}

	/**
	 * Sets up the values of the list for a custom portion
	 * @param label the name of the portion
	 * @param valueLabel the label of one portion value
	 * @see #setupItems
	 */
	public void setupPortionItems( CharSequence label, CharSequence valueLabel, int mode, int columnCount, double value,
			double firstValue, double step, int fineCount, double coarseCount, double fractionCount, int coarseFactor,
			NumberFormat format )
	{
		setupItems( label, mode, columnCount, value, firstValue, step, fineCount, coarseCount, fractionCount, coarseFactor, format );
		this.valueLabel = valueLabel;
		if ( valueLabel != null )
		{
			this.editField.setHint( valueLabel );
		}
	}

	public int getColumnCount()
	{
		return this.columnCount;
	}

	public double getValue()
	{
		return this.value;
	}

	/**
	 * Sets the current value, adding it to the values if it is not one of them
	 */
	public void setValue( double value )
	{
		if ( value == this.value )
		{
			return;
		}
		this.value = value;
		if ( value > 0.0 && indexOfValue( value ) < 0 )
		{
			this.values.add( value );
			Collections.sort( this.values );
			notifyDataSetChanged();
		}
		this.editField.setText( value > 0.0 ? formatValue( value ) : "" );
	}

	/**
	 * @return the row of the current value (the edit field is row 0)
	 */
	public int getPosition()
	{
		final int index = indexOfValue( this.value );
		return index < 0 ? 0 : 1 + index / this.columnCount;
	}

	public TextView getEditField()
	{
		return this.editField;
	}

	public CharSequence getLabel()
	{
		return this.valueLabel == null ? this.label : this.valueLabel;
	}

	public void setValueChangeListener( ValueChangeListener listener )
	{
		this.valueChangeListener = listener;
	}

	public void setPortionListener( PortionListener listener )
	{
		this.portionListener = listener;
	}

	public PortionListener getPortionListener()
	{
		return this.portionListener;
	}

	private int indexOfValue( double value )
	{
		for ( int i = 0, size = this.values.size(); i < size; i++ )
		{
			if ( Math.abs( this.values.get( i ) - value ) < 1e-6 )
			{
				return i;
			}
		}
		return -1;
	}

	private String formatValue( double value )
	{
		NumberFormat format = this.format;
		if ( format == null )
		{
			format = NumberFormat.getNumberInstance();
			format.setMaximumFractionDigits( 2 );
			this.format = format;
		}
		return format.format( value );
	}

	private void pickValue( double value )
	{
		setValue( value );
		notifyDataSetChanged();
		if ( this.valueChangeListener != null )
		{
			this.valueChangeListener.onValueChanged( value );
		}
	}

	@Override
	public int getCount()
	{
		return 1 + ( this.values.size() + this.columnCount - 1 ) / this.columnCount;
	}

	@Override
	public Object getItem( int position )
	{
		if ( position == 0 )
		{
			return null;
		}
		final int index = ( position - 1 ) * this.columnCount;
		return index < this.values.size() ? this.values.get( index ) : null;
	}

	@Override
	public long getItemId( int position )
	{
		return position;
	}

	@Override
	public int getViewTypeCount()
	{
		return 2;
	}

	@Override
	public int getItemViewType( int position )
	{
		return position == 0 ? 0 : 1;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent )
	{
		if ( position == 0 )
		{
			return this.editField;
		}
		ViewGroup row = convertView instanceof ViewGroup && ( (ViewGroup) convertView ).getChildCount() == this.columnCount
				? (ViewGroup) convertView : null;
		if ( row == null )
		{
			final int layout;
			switch ( this.columnCount )
			{
				case 4:
					layout = LayoutIds.portion_picker_value_four_columns;
					break;
				case 3:
					layout = LayoutIds.portion_picker_value_three_columns;
					break;
				default:
					layout = LayoutIds.portion_picker_value_two_columns;
					break;
			}
			row = (ViewGroup) this.inflater.inflate( layout, parent, false );
			if ( this.columnCount == 1 )
			{
				row.getChildAt( 1 ).setVisibility( View.GONE );
			}
		}
		final int first = ( position - 1 ) * this.columnCount;
		for ( int c = 0; c < this.columnCount; c++ )
		{
			final TextView cell = (TextView) row.getChildAt( c );
			final int index = first + c;
			if ( index < this.values.size() )
			{
				final double cellValue = this.values.get( index );
				cell.setText( formatValue( cellValue ) );
				cell.setTag( cellValue );
				cell.setSelected( Math.abs( cellValue - this.value ) < 1e-6 );
				cell.setOnClickListener( this );
				cell.setVisibility( View.VISIBLE );
			}
			else
			{
				cell.setText( null );
				cell.setTag( null );
				cell.setOnClickListener( null );
				cell.setVisibility( View.INVISIBLE );
			}
		}
		return row;
	}

	/** A value cell was clicked */
	@Override
	public void onClick( View v )
	{
		if ( v.getTag() instanceof Double )
		{
			pickValue( (Double) v.getTag() );
		}
	}

	/** A value was typed into the edit field */
	@Override
	public boolean onEditorAction( TextView v, int actionId, KeyEvent event )
	{
		final double typed = NumberParser.parseDouble( v.getText(), 0.0 );
		if ( typed > 0.0 )
		{
			pickValue( typed );
		}
		return false;
	}
}
