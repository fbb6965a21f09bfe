/*
 * Reports upload progress for a multipart HTTP body. writeTo wraps the destination stream in a
 * counting filter before the multipart entity serializes into it. The filter forwards each write,
 * adds its length to a running total, and hands that total to the listener supplied at
 * construction. Each writeTo call creates a new wrapper, so its count starts again from zero.
 */
package app.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

public  class ProgressRequestBody extends MultipartEntity
{
        private final ProgressListener progressListener ;


        public ProgressRequestBody ( ProgressListener progressListener )
    {
        this.progressListener = progressListener ;
    }

        @Override public void writeTo ( OutputStream out ) throws IOException
    {
        super . writeTo ( new ProgressOutputStream ( out , progressListener )) ;

    }

    // Counts the bytes passing through and reports the running total after each write.
    public  static class ProgressOutputStream  extends FilterOutputStream
    {
         private  final ProgressListener progressListener ;
         private long bytesWritten;

         public ProgressOutputStream ( OutputStream out , ProgressListener progressListener )
        {
            super ( out ) ;
            this . progressListener = progressListener ;
            bytesWritten = 0 ;
        }

        @Override public void write ( int oneByte )  throws IOException
        {
            out . write ( oneByte) ;
            bytesWritten += 1 ;
            // This fires once per single-byte write, so a writer that goes byte by byte causes one
            // callback per byte.
            progressListener. onProgress ( bytesWritten ) ;
        }

        @Override public void write ( byte [ ] buffer , int offset , int count )  throws IOException
        {
            out . write ( buffer , offset , count ) ;
            // The total grows by count, not by the buffer length. For example, writing 10 bytes at
            // offset 4 of a 100-byte buffer adds 10.
            bytesWritten += count ;
            progressListener. onProgress ( bytesWritten ) ;
        }
    }

    public  interface ProgressListener
        {
            /**
             * Receives the cumulative byte count rather than the size of the latest write, and is
             * called on the thread doing the writing.
             */
            void onProgress ( long bytesWritten ) ;
        }
}
