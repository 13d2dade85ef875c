/*
 * Hosts a headless DatabaseConnectionFragment and relays the database callbacks it receives to
 * attached fragments that implement ActivityDatabaseConsumer. onPostCreate finds the connection
 * fragment by tag, or creates and adds it. Consumer fragments are remembered by tag as they
 * attach, and a consumer that attaches after the database is available is sent
 * onActivityDatabaseConnected at once. Each relay method resolves the stored tags through the
 * fragment manager, drops tags that no longer resolve and forwards the call. The database and
 * overview getters read from the connection fragment and return null until onPostCreate has set
 * it.
 */
package com.belretec.activity.data;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.belretec.activity.data.objects.ActivityDataOverview;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class BaseDbActivity extends AppCompatActivity
      implements ActivityDatabaseConsumer, ActivityDatabaseProvider, ActivityDatabaseProducer
{
   private static final String LOG_TAG = BaseDbActivity.class.getSimpleName();

   /**
    * onPostCreate searches under this tag before adding, so a connection fragment the fragment
    * manager already holds is reused rather than duplicated.
    */
   protected static final String TAG_DATABASE_CONNECT_FRAGMENT = "db_connect_frag";

   /**
    * Stays null until onPostCreate, so getActivityDatabase and getActivityDataOverview return null
    * before then.
    */
   private DatabaseConnectionFragment           _connectionFragment;
   /**
    * Holds tags rather than fragment references, and being a set it counts a re-attached fragment
    * with the same tag only once; consumers without a tag cannot be tracked.
    */
   private final Set<String>      _dbConsumers = new HashSet<>();
   /**
    * Used only when a new connection fragment has to be created.
    */
   private final boolean          _autoLoginDatabase;

   protected BaseDbActivity(boolean autoLoginDatabase)
   {
      _autoLoginDatabase = autoLoginDatabase;
   }

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
   }

   @Override
   protected void onPostCreate(@Nullable Bundle savedInstanceState)
   {
      super.onPostCreate(savedInstanceState);

      FragmentManager fm = getSupportFragmentManager();
      _connectionFragment =
            (DatabaseConnectionFragment) fm.findFragmentByTag(TAG_DATABASE_CONNECT_FRAGMENT);

      if (_connectionFragment == null)
      {
         _connectionFragment = DatabaseConnectionFragment.createInstance(_autoLoginDatabase);
         // commit only schedules the add, so the fragment is attached later, not at this line.
         fm.beginTransaction().add(_connectionFragment, TAG_DATABASE_CONNECT_FRAGMENT).commit();
      }
   }

   @Override
   public void onAttachFragment(Fragment fragment)
   {
      super.onAttachFragment(fragment);

      Log.i(LOG_TAG, "===== onAttachFragment, frag=" + fragment.getClass().getName() +
            "  tag=" + fragment.getTag() + " id=" + System.identityHashCode(fragment));

      // Only consumers are tracked; other attached fragments receive no relayed callbacks.
      if (fragment instanceof ActivityDatabaseConsumer)
      {
         if (fragment.getTag() != null)
         {
            _dbConsumers.add(fragment.getTag());

            // A consumer that attaches after the connection is up has missed the broadcast in
            // onActivityDatabaseConnected, so it is sent the current database and overview here.
            if (getActivityDatabase() != null)
            {
               ((ActivityDatabaseConsumer) fragment).onActivityDatabaseConnected(
                     getActivityDatabase(), getActivityDataOverview());
            }
         }
         else
         {
            Log.e(LOG_TAG, "attaching DB Consumer fragment w/o a tag, will not get change notices");
         }
      }
   }

   @Override
   public void onActivityDatabaseConnected(ActivityDatabase database,
                                           ActivityDataOverview overview)
   {
      Log.i(LOG_TAG, "-- onActivityDatabaseConnected");

      FragmentManager fm = getSupportFragmentManager();

      Fragment fragment;
      // An explicit Iterator is used so that stale tags can be removed while looping without a
      // ConcurrentModificationException.
      for (Iterator<String> iterator = _dbConsumers.iterator(); iterator.hasNext(); )
      {
         String tag = iterator.next();
         fragment = fm.findFragmentByTag(tag);
         if (fragment == null)
         {
            // The fragment has left the fragment manager, so its tag is forgotten and later relays
            // skip the lookup.
            iterator.remove();
         }
         else if (fragment instanceof ActivityDatabaseConsumer)
         {
            ((ActivityDatabaseConsumer) fragment).onActivityDatabaseConnected(database, overview);
         }
      }
   }

   @Override
   public void onActivityDatabaseChanged(ActivityDatabase database,
                                         ActivityDataOverview overview,
                                         Class<?>[] changes)
   {
      FragmentManager fm = getSupportFragmentManager();

      Fragment fragment;
      for (Iterator<String> iterator = _dbConsumers.iterator(); iterator.hasNext(); )
      {
         String tag = iterator.next();
         fragment = fm.findFragmentByTag(tag);
         if (fragment == null)
         {
            iterator.remove();
         }
         else if (fragment instanceof ActivityDatabaseConsumer)
         {
            ((ActivityDatabaseConsumer) fragment).onActivityDatabaseChanged(database, overview, changes);
         }
      }
   }

   @Override
   public void onActivityDatabaseConnectionFailed(String message, int errorCode)
   {
      FragmentManager fm = getSupportFragmentManager();

      Fragment fragment;
      for (Iterator<String> iterator = _dbConsumers.iterator(); iterator.hasNext(); )
      {
         String tag = iterator.next();
         fragment = fm.findFragmentByTag(tag);
         if (fragment == null)
         {
            iterator.remove();
         }
         else if (fragment instanceof ActivityDatabaseConsumer)
         {
            ((ActivityDatabaseConsumer) fragment).onActivityDatabaseConnectionFailed(message, errorCode);
         }
      }
   }

   // Default handling.  Might be overridden.
   @Override
   public void onCompleteActivityDatabaseUpdates()
   {
      // Walks the consumer tags but forwards only to fragments that also implement
      // ActivityDatabaseProducer.
      FragmentManager fm = getSupportFragmentManager();

      Fragment fragment;
      for (Iterator<String> iterator = _dbConsumers.iterator(); iterator.hasNext(); )
      {
         String tag = iterator.next();
         fragment = fm.findFragmentByTag(tag);
         if (fragment == null)
         {
            iterator.remove();
         }
         else if (fragment instanceof ActivityDatabaseProducer)
         {
            ((ActivityDatabaseProducer) fragment).onCompleteActivityDatabaseUpdates();
         }
      }
   }

   @Override
   public ActivityDatabase getActivityDatabase()
   {
      return _connectionFragment != null
            ? _connectionFragment.getActivityDatabase()
            : null;
   }

   @Override
   public ActivityDataOverview getActivityDataOverview()
   {
      return _connectionFragment != null
            ? _connectionFragment.getDataOverview()
            : null;
   }

   public DatabaseConnectionFragment getDatabaseConnectionFragment()
   {
      // Queries the fragment manager instead of the cached field, so it returns null until the add
      // transaction from onPostCreate has run, even when _connectionFragment is already set.
      return (DatabaseConnectionFragment) getSupportFragmentManager().findFragmentByTag(BaseDbActivity.TAG_DATABASE_CONNECT_FRAGMENT);
   }

   protected boolean isScreenLarge()
   {
      // Only SCREENLAYOUT_SIZE_XLARGE counts; a layout whose masked size is
      // SCREENLAYOUT_SIZE_LARGE returns false.
      return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
   }
}
