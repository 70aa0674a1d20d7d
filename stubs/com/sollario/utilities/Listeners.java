// Stand-in for the reader SDK's utilities, which no registry serves.
package com.sollario.utilities;

public class Listeners {
    public interface CompleteFailedListener {
        void complete();

        void failed();
    }
}
