// Stands in for the AMap search SDK's DrivePath: its steps.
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
}
