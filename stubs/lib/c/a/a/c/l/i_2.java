// Stands in for the AMap search SDK's DrivePath: its steps and length in metres.
package c.a.a.c.l;

import java.util.List;

public class i_2 {
    private final List<DriveStep> steps;

    i_2(List<DriveStep> steps) {
        this.steps = steps;
    }

    public List<DriveStep> getSteps() {
        return steps;
    }

    public float getDistance() {
        float distance = 0;
        for (DriveStep step : steps) {
            distance += step.getDistance();
        }
        return distance;
    }
}
