/*
 * Checks that a QualityDetector with a window of 3 reports nothing until three samples arrive and
 * then reports the window average and size on every sample. Once stopped it reports nothing.
 */
package com.galsario.remote.detector;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class QualityDetectorTest {

    @Test
    public void reportsTheAverageOnceTheWindowIsFull() {
        QualityDetector detector = new QualityDetector(3);
        List<String> reports = new ArrayList<>();
        detector.start((average, count) -> reports.add(average + "/" + count));

        detector.addSample(10);
        detector.addSample(20);
        assertEquals(0, reports.size());
        detector.addSample(30);
        detector.addSample(40);
        // The window slides: 10, 20, 30 average 20, and 20, 30, 40 average 30.
        assertEquals("[20/3, 30/3]", reports.toString());

        detector.stop();
        detector.addSample(50);
        assertEquals(2, reports.size());
    }
}
