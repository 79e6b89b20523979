/*
 * Moves a sprite around a looping list of grid points, one tile at a time. Mode 3 picks the next
 * tile toward the current point, checks it with the map filter, and sets a pixel target, a
 * direction frame and mode 1. Mode 1 then steps toward that target each tick until it is reached,
 * and then mode 3 resumes. Mode 2 does nothing.
 */
package unnamed;

public class RouteWalker extends MoveSprite
{
    protected Filter map;
    public int savedStep;
    public int mode;
    public int routeIndex;
    /**
     * Route points as {column, row} pairs, set only by setCycleRoute, which needs at least two
     * points.
     */
    public int[][] route;

    public void saveStart() {
        this.savedStep = this.getFrame();
    }

    public void restoreStart() {
        this.setFrameIfValid(this.savedStep);
    }

    public void setMap(final Filter map) {
        this.map = map;
    }

    public void setFacing(final int mode) {
        this.mode = mode;
    }

    public int getFacing() {
        return this.mode;
    }

    public void stepModel() {
        if (!this.isVisible()) {
            return;
        }
        this.model.step();
        switch (this.mode) {
            case 1: {
                this.startPatrol();
                break;
            }
            case 2: {
                this.runIdle();
                break;
            }
            case 3: {
                this.moveAlongRoute();
                break;
            }
        }
    }

    public void startPatrol() {
        // Once the pixel target is reached, the walker returns to route mode and picks its next
        // tile in the same tick.
        if (this.atTarget()) {
            this.setFacing(3);
            this.resetAccum();
            this.moveAlongRoute();
        }
        else {
            this.accumulate();
            this.moveTowardTarget();
        }
    }

    public void runIdle() {
    }

    public void moveAlongRoute() {
        // Wraps back to the first point after the last, so the route loops.
        if (this.routeIndex > this.route.length - 1) {
            this.routeIndex = 0;
        }
        // Columns are matched before rows, so a walker at (0,0) heading to (2,1) goes right twice,
        // then down once.
        if (this.getOffsetX() < this.route[this.routeIndex][0]) {
            // A blocked tile leaves position, target and mode unchanged, so the next mode-3 tick
            // tries the same tile again.
            if (this.map.accept(this.getOffsetX() + 1, this.getOffsetY())) {
                this.setOffset(this.getOffsetX() + 1, this.getOffsetY());
                // The target is the tile's pixel origin plus 8 across and 16 down; for example,
                // column 3 with width 16 gives x 56.
                this.setTarget(this.getOffsetX() * this.defaultWidth + 8, this.getOffsetY() * this.defaultHeight + 16);
                this.setFrameIfValid(7);
                this.setFacing(1);
            }
        }
        else if (this.getOffsetX() > this.route[this.routeIndex][0]) {
            if (this.map.accept(this.getOffsetX() - 1, this.getOffsetY())) {
                this.setOffset(this.getOffsetX() - 1, this.getOffsetY());
                this.setTarget(this.getOffsetX() * this.defaultWidth + 8, this.getOffsetY() * this.defaultHeight + 16);
                this.setFrameIfValid(5);
                this.setFacing(1);
            }
        }
        else if (this.getOffsetY() < this.route[this.routeIndex][1]) {
            if (this.map.accept(this.getOffsetX(), this.getOffsetY() + 1)) {
                this.setOffset(this.getOffsetX(), this.getOffsetY() + 1);
                this.setTarget(this.getOffsetX() * this.defaultWidth + 8, this.getOffsetY() * this.defaultHeight + 16);
                this.setFrameIfValid(4);
                this.setFacing(1);
            }
        }
        else if (this.getOffsetY() > this.route[this.routeIndex][1]) {
            if (this.map.accept(this.getOffsetX(), this.getOffsetY() - 1)) {
                this.setOffset(this.getOffsetX(), this.getOffsetY() - 1);
                this.setTarget(this.getOffsetX() * this.defaultWidth + 8, this.getOffsetY() * this.defaultHeight + 16);
                this.setFrameIfValid(6);
                this.setFacing(1);
            }
        }
        else {
            // Point reached: advance to the next point and choose a step toward it in the same
            // call.
            ++this.routeIndex;
            this.moveAlongRoute();
        }
    }

    public void handleCommand(final DataStream dataStream, final String command) {
        super.handleCommand(dataStream, command);
        if (command.equals("setCycleRoute")) {
            final int pointCount = dataStream.readInt();
            if (pointCount < 2) {
                return;
            }
            this.route = new int[pointCount][2];
            // Points are read last to first, each as row then column, so the stream lists them in
            // reverse order.
            for (int i = pointCount - 1; i > -1; --i) {
                this.route[i][1] = dataStream.readInt();
                this.route[i][0] = dataStream.readInt();
            }
        }
        else if (command.equals("beginCycleRoute")) {
            this.routeIndex = 0;
            this.setFacing(3);
        }
        else if (command.equals("returnRoute")) {
            this.restoreStart();
            this.setFacing(1);
        }
    }
}
