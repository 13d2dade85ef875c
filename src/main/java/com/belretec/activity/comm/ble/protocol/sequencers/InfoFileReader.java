/*
 * Reads the watch's device info and then a caller-supplied list of files, returning both together
 * as a Result. The file list comes in as the first state's previousResult and is stored until
 * device info has been read. The files are then read in one session, aborting on error. After
 * READING_FILES no further child is configured, and getFinalResult pairs the stored device info
 * with the last child's result.
 */
package com.belretec.activity.comm.ble.protocol.sequencers;

import com.belretec.activity.comm.CommonDeviceInfo;
import com.belretec.activity.comm.FileImage;
import com.belretec.activity.comm.MacAddress;
import com.belretec.activity.comm.PCCFileSpec;
import com.belretec.activity.comm.ble.protocol.BaseBleServiceTask;
import com.belretec.activity.comm.ble.protocol.ParentHostingSequencer;
import com.belretec.activity.comm.ble.protocol.TDLSProtocolEngine;

import java.util.List;

public class InfoFileReader extends ParentHostingSequencer<List<PCCFileSpec>, InfoFileReader.Result>
{
   private static final String LOG_TAG = InfoFileReader.class.getSimpleName();

   private CommonDeviceInfo _deviceInfo;
   private List<PCCFileSpec> _filesToRead;


   public InfoFileReader()
   {
   }

   @Override
   public String getName()
   {
      return "Info File Reader";
   }

   @Override
   public TDLSProtocolEngine.ProtocolState getInitialSequenceState()
   {
      return SequenceState.INITIALIZING;
   }


   @Override
   protected StateConfiguration createNextChildSequencer(int previousStage, TDLSProtocolEngine.ProtocolState sequenceState, Object previousResult)
   {
      StateConfiguration config = null;
      SequenceState requestedState = (SequenceState)sequenceState;
      switch (requestedState)
      {

         case INITIALIZING:
         {
            _filesToRead = (List<PCCFileSpec>)previousResult;
            config = new StateConfiguration(SequenceState.READING_DEVICE_INFO, new CommonDeviceInfoReader());
            break;

         }

         case READING_DEVICE_INFO:
         {
            // A null device info is stored as it is, and the file read goes ahead regardless.
            _deviceInfo = (CommonDeviceInfo)previousResult;
            // Both flags are combined with OR: all files are read in a single session, and reading
            // aborts on error.
            FileReadingSequencer fileReader = new FileReadingSequencer(FileReadingSequencer.FLAG_SINGLE_SESSION | FileReadingSequencer.FLAG_ABORT_ON_ERROR);
            fileReader.setStartArgument(_filesToRead);
            config = new StateConfiguration(SequenceState.READING_FILES, fileReader);
            break;
         }

         case READING_FILES:
            break;

      }

      return config;
   }

   @Override
   protected Result getFinalResult(Object childResult)
   {
      // childResult is the file reader's output, cast without checking to a list of file images.
      return new Result(_deviceInfo, (List<FileImage>) childResult);
   }

   //----------------------------------------------------------------------------------------------
   private enum SequenceState implements TDLSProtocolEngine.ProtocolState
   {
      INITIALIZING,
      READING_DEVICE_INFO,
      READING_FILES,
   }

   //----------------------------------------------------------------------------------------------
   public static class Task extends BaseBleServiceTask<List<PCCFileSpec>, Result>
   {
      public Task(MacAddress address, int responseCode)
      {
         super(new InfoFileReader(), address, responseCode);
      }
   }

   //----------------------------------------------------------------------------------------------
   public static class Result
   {
      /**
       * Holds the references it is given; the list is not copied.
       */
      private CommonDeviceInfo _deviceInfo;
      private List<FileImage> _fileList;

      public Result(CommonDeviceInfo deviceInfo, List<FileImage> fileList)
      {
         _deviceInfo = deviceInfo;
         _fileList = fileList;
      }

      public CommonDeviceInfo getDeviceInfo()
      {
         return _deviceInfo;
      }

      public List<FileImage> getFileList()
      {
         return _fileList;
      }
   }

}
