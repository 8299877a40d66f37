package positive;

// a wave of bullets moving in a straight line at a constant speed
public final class Weight {

	public long fireTick;

	public double weight;

	public Marker source;

	// position at tick 0 on the wave's line
	private Point2D origin;

	// movement per tick
	private Point2D velocity;

	// tick at which the wave reaches a wall
	public long expireTick;

	public Weight(Point2D position, long fireTick, double heading, double speed, double weight, Marker source) {
		this.fireTick = fireTick;
		this.weight = weight;
		this.source = source;

		Point2D step = MathUtil.projectPoint(new Point2D(0.0D, 0.0D), speed, heading);
		this.velocity = step;

		// Back-projected to tick 0 so positions are origin plus velocity times tick; fired at tick
		// 10 from (100,100) with step (5,0), the origin is (50,100).
		this.origin = new Point2D(position.posX - fireTick * step.posX, position.posY - fireTick * step.posY);

		// a step component of zero never reaches that pair of walls
		double ticksX = Double.POSITIVE_INFINITY, ticksY = Double.POSITIVE_INFINITY;
		if (step.posX > 0.0D) {
			ticksX = (Battlefield.fieldWidth - position.posX) / step.posX;
		} else if (step.posX < 0.0D) {
			ticksX = position.posX / -step.posX;
		}

		if (step.posY > 0.0D) {
			ticksY = (Battlefield.fieldHeight - position.posY) / step.posY;
		} else if (step.posY < 0.0D) {
			ticksY = position.posY / -step.posY;
		}

		// the nearest wall it will hit
		this.expireTick = fireTick + (long) Math.ceil(Math.min(ticksX, ticksY));
	}


	public final Point2D positionAt(long tick) {
		return new Point2D(this.origin.posX + this.velocity.posX * tick, this.origin.posY + this.velocity.posY * tick);
	}

	public final double getDamage() {
		return this.weight * this.source.weight;
	}

}
