/*
 * Holds a start date, an end date and a component SummaryPeriod as an immutable, parcelable value.
 * It is built either through Builder or through getNullRange, which sets only the period. A range
 * counts as null when either date is missing. Parcel writing and the Parcel constructor handle the
 * fields in the same order: period name, start date, then end date. equals and hashCode cover all
 * three fields.
 */
package com.belretec.activity.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.belretec.activity.time.CanonicalDate;

public class DataRange implements Parcelable
{
   /**
    * Either date may be null, from getNullRange or from a Builder whose setter was skipped.
    */
   private final CanonicalDate _startingDate;
   private final CanonicalDate _endingDate;
   private final SummaryPeriod _componentPeriod;

   public static DataRange createComponentRange(SummaryPeriod enclosingPeriod,
                                                CanonicalDate startingDate,
                                                SummaryPeriod componentPeriod)
   {
      return null;
   }

   /**
    * The result has both dates null, so isNull returns true while the period is still kept.
    */
   public static DataRange getNullRange(SummaryPeriod period)
   {
      return new DataRange(period);
   }

   /**
    * Setters may be skipped or called in any order, and an unset field stays null; build copies
    * the current values, so later setter calls do not change ranges already built.
    */
   public static class Builder
   {
      private CanonicalDate _startingDate;
      private CanonicalDate _endingDate;
      private SummaryPeriod _componentPeriod;

      public Builder setStartingDate(CanonicalDate startingDate)
      {
         _startingDate = startingDate;
         return this;
      }

      public Builder setEndingDate(CanonicalDate endingDate)
      {
         _endingDate = endingDate;
         return this;
      }

      public Builder setComponentPeriod(SummaryPeriod componentPeriod)
      {
         _componentPeriod = componentPeriod;
         return this;
      }

      public DataRange build()
      {
         return new DataRange(this);
      }
   }

   protected DataRange(Builder builder)
   {
      _startingDate = builder._startingDate;
      _endingDate = builder._endingDate;
      _componentPeriod = builder._componentPeriod;
   }

   private DataRange(SummaryPeriod period)
   {
      _startingDate = null;
      _endingDate = null;
      _componentPeriod = period;
   }

   public CanonicalDate getStartingDate()
   {
      return _startingDate;
   }

   public CanonicalDate getEndingDate()
   {
      return _endingDate;
   }

   public SummaryPeriod getComponentPeriod()
   {
      return _componentPeriod;
   }

   /**
    * A range with only a start date, or only an end date, also counts as null.
    */
   public boolean isNull()
   {
      return _startingDate == null || _endingDate == null;
   }

   @Override
   public int describeContents()
   {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags)
   {
      // The period is written as its enum name and read back with valueOf, so restoring depends on
      // the constant names rather than ordinals; the write order must match the read order in the
      // Parcel constructor.
      dest.writeString(_componentPeriod.name());
      dest.writeParcelable(_startingDate, 0);
      dest.writeParcelable(_endingDate, 0);
   }

   public static final Creator<DataRange> CREATOR = new Creator<DataRange>()
   {
      @Override
      public DataRange createFromParcel(Parcel source)
      {
         return new DataRange(source);
      }

      @Override
      public DataRange[] newArray(int size)
      {
         return new DataRange[size];
      }
   };

   private DataRange(Parcel source)
   {
      _componentPeriod = SummaryPeriod.valueOf(source.readString());
      // The CanonicalDate class loader is supplied so the nested parcelable can be unmarshalled.
      _startingDate = source.readParcelable(CanonicalDate.class.getClassLoader());
      _endingDate = source.readParcelable(CanonicalDate.class.getClassLoader());
   }

   @Override
   public String toString()
   {
      return "DataRange{" +
            "_startingDate=" + _startingDate +
            ", _endingDate=" + _endingDate +
            ", _componentPeriod=" + _componentPeriod +
            '}';
   }

   @Override
   public boolean equals(Object o)
   {
      if (this == o)
      {
         return true;
      }
      if (o == null || getClass() != o.getClass())
      {
         return false;
      }

      DataRange dataRange = (DataRange) o;

      // Each date is compared null-safely, so two null ranges with the same period are equal.
      return (_startingDate != null ? _startingDate.equals(dataRange._startingDate) : dataRange._startingDate == null)
            && (_endingDate != null ? _endingDate.equals(dataRange._endingDate) : dataRange._endingDate == null)
            && _componentPeriod == dataRange._componentPeriod;

   }

   @Override
   public int hashCode()
   {
      // Null dates contribute 0, and each step multiplies by 31 before adding the next field, as
      // in the usual equals/hashCode pattern.
      int result = _startingDate != null ? _startingDate.hashCode() : 0;
      result = 31 * result + (_endingDate != null ? _endingDate.hashCode() : 0);
      result = 31 * result + _componentPeriod.hashCode();
      return result;
   }
}
