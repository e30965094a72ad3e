/*
 * Edits a time of day, measured from midnight, through three combo boxes for the hour, a
 * ten-minute step and AM/PM. timeProperty is the shared state. Setting it selects the matching
 * option in each box, and any box change writes back the sum of the three selected offsets. The
 * two sets of listeners feed each other until the value stops changing. For example, setTime at
 * 13:25 ends with 1, :20 and PM selected and the property at 13:20, because minutes are rounded
 * down to a ten-minute step.
 */
package com.ralvotec.ui;

import javafx.beans.property.LongProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.collections.FXCollections;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import util.time.Durations;

public class TimeSelector
  extends GridPane
{
	private final ComboBox< HourOption > hourBox = new ComboBox( FXCollections.observableArrayList( HourOption.values() ) );
	private final Pane hourSpacer = new Pane();
	private final ComboBox< MinuteOption > minuteBox = new ComboBox( FXCollections.observableArrayList( MinuteOption.values() ) );
	private final Pane periodSpacer = new Pane();
	private final ComboBox< MeridiemPeriod > periodBox = new ComboBox( FXCollections.observableArrayList( MeridiemPeriod.values() ) );
	private final LongProperty timeProperty = new SimpleLongProperty();

	public TimeSelector()
	{
		// Each visible row count equals its option count (12 hours, 6 minute steps, 2 periods), so
		// each list opens without scrolling.
		hourBox.setVisibleRowCount( 12 );
		minuteBox.setVisibleRowCount( 6 );
		periodBox.setVisibleRowCount( 2 );

		add( hourBox, 0, 0 );
		add( hourSpacer, 1, 0 );
		add( minuteBox, 2, 0 );
		add( periodSpacer, 3, 0 );
		add( periodBox, 4, 0 );

		// Min and max widths are both 5, which makes each spacer a fixed gap between boxes.
		hourSpacer.setMinWidth( 5f );
		hourSpacer.setMaxWidth( 5f );
		periodSpacer.setMinWidth( 5f );
		periodSpacer.setMaxWidth( 5f );

		StyleClasses.styleTimeCombo( hourBox.getStyleClass() );
		StyleClasses.styleTimeCombo( minuteBox.getStyleClass() );
		StyleClasses.styleTimeCombo( periodBox.getStyleClass() );

		// The selections are made before any listener is attached, so they do not call updateTime.
		// 12:00 AM sums to 0, which matches the property's default.
		hourBox.getSelectionModel().select( TimeSelector.HourOption.H_12 );
		minuteBox.getSelectionModel().select( TimeSelector.MinuteOption.M_00 );
		periodBox.getSelectionModel().select( TimeSelector.MeridiemPeriod.AM );

		timeProperty.addListener( ( observable, oldValue, newValue ) ->
		{
			hourBox.getSelectionModel().select( HourOption.hourFromTime( newValue.longValue() ) );
			minuteBox.getSelectionModel().select( MinuteOption.minuteFromTime( newValue.longValue() ) );
			periodBox.getSelectionModel().select( MeridiemPeriod.fromTime( newValue.longValue() ) );
		} );
		hourBox.valueProperty().addListener( ( observable, oldValue, newValue ) -> updateTime() );
		minuteBox.valueProperty().addListener( ( observable, oldValue, newValue ) -> updateTime() );
		periodBox.valueProperty().addListener( ( observable, oldValue, newValue ) -> updateTime() );
	}

	public void setTime( final long time )
	{
		timeProperty.set( time );
	}

	private void updateTime()
	{
		// The result is the period offset plus the hour offset plus the minute offset; for
		// example, PM, 3 and :40 give 12h + 3h + 40m, which is 15:40.
		timeProperty.set( periodBox.valueProperty().get().time
			+ hourBox.valueProperty().get().time
			+ minuteBox.valueProperty().get().time );
	}

	public long getTime()
	{
		return timeProperty.get();
	}

	public LongProperty getTimeProperty()
	{
		return timeProperty;
	}

	/**
	 * Each constant holds the offset of its half day: AM starts at 0 and PM at 12 hours.
	 */
	private enum MeridiemPeriod
	{
		AM( 0L * Durations.HOUR.toMillis() ),
		PM( 12L * Durations.HOUR.toMillis() );

		private final long time;

		MeridiemPeriod( final long time )
		{
			this.time = time;
		}

		static MeridiemPeriod fromTime( final long time )
		{
			// Any time at or past 12 hours counts as PM.
			return time >= MeridiemPeriod.PM.time
				? MeridiemPeriod.PM
				: MeridiemPeriod.AM;
		}

		/**
		 * Subtracts the start of the half day, so 13:25 becomes 1:25.
		 */
		static long remainderOfPeriod( final long time )
		{
			return time >= MeridiemPeriod.PM.time
				? time - MeridiemPeriod.PM.time
				: time - MeridiemPeriod.AM.time;
		}
	}

	private enum HourOption
	{
		H_1( "1", 1L * Durations.HOUR.toMillis() ),
		H_2( "2", 2L * Durations.HOUR.toMillis() ),
		H_3( "3", 3L * Durations.HOUR.toMillis() ),
		H_4( "4", 4L * Durations.HOUR.toMillis() ),
		H_5( "5", 5L * Durations.HOUR.toMillis() ),
		H_6( "6", 6L * Durations.HOUR.toMillis() ),
		H_7( "7", 7L * Durations.HOUR.toMillis() ),
		H_8( "8", 8L * Durations.HOUR.toMillis() ),
		H_9( "9", 9L * Durations.HOUR.toMillis() ),
		H_10( "10", 10L * Durations.HOUR.toMillis() ),
		H_11( "11", 11L * Durations.HOUR.toMillis() ),
		// 12 o'clock is the start of the period
		H_12( "12", 0L * Durations.HOUR.toMillis() );

		private final String label;
		private final long time;

		HourOption( final String displayValue, final long time )
		{
			label = displayValue;
			this.time = time;
		}

		@Override
		public String toString()
		{
			return label;
		}

		/**
		 * Picks the option with the smallest non-negative gap below the time within its half day,
		 * which is the largest hour offset that does not exceed it. H_12 has offset 0, so 0:40
		 * maps to 12, and 1:25 maps to H_1 with a 25-minute gap. The starting bound of 12 hours is
		 * above any gap inside a half day.
		 */
		static HourOption hourFromTime( final long time )
		{
			final long timeInAMPM = MeridiemPeriod.remainderOfPeriod( time );
			long remainder = MeridiemPeriod.PM.time;
			HourOption result = null;

			for ( final HourOption displayHour : HourOption.values() )
			{
				final long possibleRemainder = timeInAMPM - displayHour.time;

				if ( possibleRemainder >= 0 && possibleRemainder < remainder )
				{
					result = displayHour;
					remainder = possibleRemainder;
				}
			}

			return result;
		}

		/**
		 * Runs the same scan as hourFromTime but returns the smallest gap instead of the option,
		 * which is the time past the chosen hour; 13:25 gives 25 minutes.
		 */
		static long remainderOfHour( final long time )
		{
			final long timeInAMPM = MeridiemPeriod.remainderOfPeriod( time );
			long remainder = MeridiemPeriod.PM.time;

			for ( final HourOption displayHour : HourOption.values() )
			{
				final long possibleRemainder = timeInAMPM - displayHour.time;

				if ( possibleRemainder >= 0 && possibleRemainder < remainder )
				{
					remainder = possibleRemainder;
				}
			}

			return remainder;
		}
	}

	private enum MinuteOption
	{
		M_00( ":00", 0L * Durations.MINUTE.toMillis() ),
		M_10( ":10", 10L * Durations.MINUTE.toMillis() ),
		M_20( ":20", 20L * Durations.MINUTE.toMillis() ),
		M_30( ":30", 30L * Durations.MINUTE.toMillis() ),
		M_40( ":40", 40L * Durations.MINUTE.toMillis() ),
		M_50( ":50", 50L * Durations.MINUTE.toMillis() );

		private final String label;
		private final long time;

		MinuteOption( final String displayValue, final long time )
		{
			label = displayValue;
			this.time = time;
		}

		@Override
		public String toString()
		{
			return label;
		}

		/**
		 * Finds the largest ten-minute step not above the time within the hour, so 25 minutes
		 * selects :20 and the other 5 minutes are dropped. The 12-hour starting bound is larger
		 * than any in-hour remainder.
		 */
		static MinuteOption minuteFromTime( final long time )
		{
			final long timeInHour = HourOption.remainderOfHour( time );
			long remainder = MeridiemPeriod.PM.time;
			MinuteOption result = null;

			for ( final MinuteOption displayMinute : MinuteOption.values() )
			{
				final long possibleRemainder = timeInHour - displayMinute.time;

				if ( possibleRemainder >= 0 && possibleRemainder < remainder )
				{
					result = displayMinute;
					remainder = possibleRemainder;
				}
			}

			return result;
		}
	}
}
