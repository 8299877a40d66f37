package positive;

import robocode.Rules;

/**
 * Math utility class with geometry, trigonometry, and kinematics operations.
 * An instance also keeps the maximum of the most recently pushed values.
 */
public final class MathUtil {
	
	/**
	 * Creates a buffer that keeps the maximum of the last bufferSize pushed values.
	 */
	public MathUtil(int bufferSize) {
		// Until the first push, tail holds the window size. bufferSize must be at least 1, or peek
		// indexes an empty array.
		tail = bufferSize;
	}
	private double[] buffer;
	private int tail;
	/**
	 * Inserts a new value in the buffer.
	 */
	public final void push(double newValue) {
		// Invariant: each slot holds the largest value pushed at or after it, and tail points at
		// the oldest slot. peek therefore reads the window maximum. Example, size 2: push 5 gives
		// [5,5]; push 3 gives [3,5] and peek reads 5; push 1 gives [3,1] and peek reads 3.
		if (buffer==null) {
			//the first value fills the whole buffer
			buffer = new double[tail];
			for (int i=0; i<tail; i++)
				buffer[i] = newValue;
			tail = 0;
		} else {
			int slot = tail;
			buffer[tail] = newValue;
			++tail;
			if (tail>=buffer.length)
				tail = 0;
			//raise older smaller values to the new value
			for (;;) {
				--slot;
				if (slot<0)
					slot=buffer.length-1; //wrap
				if (buffer[slot]<newValue) {
					buffer[slot] = newValue;
				} else {
					break;
				}
			}
		}
	}
	/**
	 * @return the largest of the recently pushed values, or negative infinity before the first push
	 */
	public final double peek() {
		if (buffer==null)
			return Double.NEGATIVE_INFINITY;
		else
			return buffer[tail];
	}
    
    public MathUtil() {
    }
    
    // ==================== ANGLE OPERATIONS ====================
    
    /**
     * Calculates the signed angle difference between two angles.
     * Positive result means one angle is rotated clockwise from the other.
     */
    public static double angleDiff(double angle1, double angle2) {
        // Returns the turn from angle1 to angle2 in [-180, 180]; a positive result means
        // clockwise. Inputs must lie within 360 of each other. Example: angleDiff(350, 10) = 20.
        if (angle1 < angle2) {
            double diff;
            if ((diff = angle2 - angle1) < 180) {
                return diff;
            } else {
                return diff - 360;
            }
        } else {
            double diff;
            if ((diff = angle1 - angle2) < 180) {
                return -diff;
            } else {
                return 360 - diff;
            }
        }
    }
    
    /**
     * Returns the absolute angular difference between two angles (0-180).
     */
    public static double absAngleDiff(double angle1, double angle2) {
        return Math.abs(angleDiff(angle1, angle2));
    }
    
    /**
     * Returns angle1 - angle2, wrapped to be non-negative.
     */
    public static double clockwiseDistance(double angle1, double angle2) {
        // Only raises negatives. The result stays at 360 or above when angle1 - angle2 already is.
        double distance = angle1 - angle2;
        while (distance < 0) distance += 360;
        return distance;
    }
    
    /**
     * Returns angle2 - angle1, wrapped to be non-negative.
     */
    public static double counterClockwiseDistance(double angle1, double angle2) {
        double distance = angle2 - angle1;
        while (distance < 0) distance += 360;
        return distance;
    }
    
    /**
     * Normalizes an angle to the range [0, 360).
     */
    public static double normalizeAngle(double angle) {
        // NaN comes back as NaN. An infinite input never terminates.
        if (angle < 0) {
            while ((angle += 360) < 0);
            return angle;
        }
        while (angle >= 360) {
            angle -= 360;
        }
        return angle;
    }
    
    /**
     * Returns the opposite angle (180 degrees offset) of the given angle.
     */
    public static double oppositeAngle(double angle) {
        return angle >= 180 ? angle - 180 : angle + 180;
    }
    
    // ==================== TRIGONOMETRY (DEGREES) ====================
    
    /**
     * Calculates bearing from point1 to point2 in degrees (0-360, 0=north).
     */
    public static double bearing(Point2D p1, Point2D p2) {
        // deltaX is reversed (p1 - p2), which makes the quadrant branches below yield
        // clockwise-from-north. Coincident points return 180. Example: (0,0) to (1,1) gives 45.
        double deltaY = p2.posY - p1.posY;
        double deltaX = p1.posX - p2.posX;
        if (deltaX == 0) {
            if (deltaY > 0)
                return 0;
            else
                return 180;
        } else {
            // The factor is 180/π.
            double angle = 57.29577951308232 * Math.atan(Math.abs(deltaY / deltaX));
            if (deltaX > 0) {
                if (deltaY > 0) {
                    return 270 + angle;
                } else {
                    return 270 - angle;
                }
            } else if (deltaY < 0) {
                return 90 + angle;
            } else {
                return 90 - angle;
            }
        }
    }
    
    /** Sine function taking degrees */
    public static double sinDeg(double degrees) {
        return Math.sin(degrees * 0.01745329251994329577);
    }
    
    /** Cosine function taking degrees */
    public static double cosDeg(double degrees) {
        return Math.cos(degrees * 0.01745329251994329577);
    }
    
    /** Tangent function taking degrees */
    public static double tanDeg(double degrees) {
        return Math.tan(degrees * 0.01745329251994329577);
    }
    
    /** Arc-sine returning degrees */
    public static double asinDeg(double value) {
        return Math.asin(value) * 57.29577951308232;
    }
    
    /** Arc-cosine returning degrees */
    public static double acosDeg(double value) {
        return Math.acos(value) * 57.29577951308232;
    }
    
    /**
     * Projects a point from origin at given distance and angle (in degrees).
     */
    public static Point2D projectPoint(Point2D origin, double distance, double angle) {
        // x uses sin and y uses cos because angles are measured clockwise from north.
        return new Point2D(origin.posX + distance * sinDeg(angle),
                origin.posY + distance * cosDeg(angle));
    }
    
    // ==================== DISTANCE ====================
    
    /**
     * Calculates Euclidean distance between two points.
     */
    public static double distance(Point2D p1, Point2D p2) {
        double deltaX = p1.posX - p2.posX;
        double deltaY = p1.posY - p2.posY;
        return Math.sqrt(deltaX * deltaX + deltaY * deltaY);
    }
    
    /**
     * Calculates squared distance between two points (avoids sqrt for comparisons).
     */
    public static double distanceSquared(Point2D p1, Point2D p2) {
        double deltaX = p1.posX - p2.posX;
        double deltaY = p1.posY - p2.posY;
        return deltaX * deltaX + deltaY * deltaY;
    }
    
    // ==================== ROBOCODE PHYSICS ====================
    
    /**
     * Bullet damage for a given power.
     */
    public static double bulletDamage(double power) {
        // Power 3 gives 16 and power 1 gives 4.
        if (power > 1) {
            return power * 6 - 2;
        } else {
            return power * 4;
        }
    }

    /**
     * Bullet power needed for a given damage, at least 0.1.
     */
    public static double powerToKill(double damage) {
        // Inverse of bulletDamage: damage 16 gives 3, damage 4 gives 1. Results below 0.1 are
        // raised to 0.1.
        double power;
        if (damage <= 4) {
            power = damage / 4;
        } else {
            power = (damage + 2) / 6;
        }
        if (power < Rules.MIN_BULLET_POWER) {
            return Rules.MIN_BULLET_POWER;
        }
        return power;
    }
    
    /**
     * Calculates bullet speed for a given power using Robocode formula.
     * @param power bullet power (0.1 to 3.0)
     * @return bullet speed in pixels/tick
     */
    public static double bulletSpeed(double power) {
        // Power 3 gives 11, power 0.1 gives 19.7.
        return (20 - (power * 3));
    }
    
    /**
     * Calculates the number of ticks needed for the given gun heat to cool.
     */
    public static long ticksToCool(double heat) {
        // Rounds up, so any leftover fraction costs a full tick.
        return (long) Math.ceil(heat / Battlefield.gunCoolingRate);
    }
    
    /**
     * Calculates the number of ticks for the gun to cool after firing the given power.
     */
    public static long ticksForPower(double power) {
        // Gun heat after firing is 1 + power/5, so power 3 gives 1.6.
        return (long) Math.ceil((1 + (power / 5)) / Battlefield.gunCoolingRate);
    }
    
    /**
     * Calculates maximum robot turn rate in degrees/tick for a given forward velocity.
     */
    public static double maxTurnRate(double speed) {
        // Speed 8 gives 4 degrees per tick; speed 0 gives 10.
        return (Rules.MAX_TURN_RATE - (0.75 * Math.abs(speed)));
    }
    
    /**
     * Calculates new velocity after accelerating by one tick (Robocode formula).
     */
    public static double accelerate(double velocity) {
        // A positive velocity gains 1, capped at 8. Zero or negative gains 2, capped at 1, so -1
        // becomes 1.
        if (velocity > 0) {
            if ((velocity = velocity + 1) > Rules.MAX_VELOCITY) {
                return Rules.MAX_VELOCITY;
            }
        } else {
            if ((velocity = velocity + 2) > 1) {
                return 1;
            }
        }
        return velocity;
    }
    
    /**
     * Calculates new velocity after decelerating by one tick (Robocode formula).
     */
    public static double decelerate(double velocity) {
        // Mirror of accelerate: -1 per tick down to -8, or 2 per tick of braking down to -1.
        if (velocity < 0) {
            if ((velocity = velocity - 1) < -Rules.MAX_VELOCITY) {
                return -Rules.MAX_VELOCITY;
            }
        } else {
            if ((velocity = velocity - 2) < -1) {
                return -1;
            }
        }
        return velocity;
    }
    
    /**
     * Moves velocity toward zero by the maximum deceleration rate.
     */
    public static double moveTowardZero(double velocity) {
        if (velocity < -2) {
            return velocity + 2;
        } else if (velocity > 2) {
            return velocity - 2;
        } else {
            return 0;
        }
    }
    
    /**
     * Calculates new velocity after one tick, accelerating or decelerating toward target speed.
     */
    public static double clampRate(double current, double target) {
        // Moves one tick toward target without passing it. Example: current -8, target 8 gives -6.
        if (current <= target) {
            if ((current = MathUtil.accelerate(current)) > target) {
                return target;
            }
        } else if ((current = MathUtil.decelerate(current)) < target) {
            return target;
        }
        return current;
    }
    
    // ==================== MATH HELPERS ====================
    
    /**
     * Checks if two double values are approximately equal within 0.001 tolerance.
     */
    public static boolean approxEqual(double value1, double value2) {
        // Both bounds are inclusive. A NaN difference counts as equal.
        double delta;
        if ((delta = value1 - value2) > 0.001) {
            return false;
        }
        if (delta < -0.001) {
            return false;
        }
        return true;
    }
    
    /**
     * Returns the smaller of two values.
     */
    public static double min(double value1, double value2) {
        return value1 <= value2 ? value1 : value2;
    }
    
    /**
     * Returns the larger of two values.
     */
    public static double max(double value1, double value2) {
        return value1 >= value2 ? value1 : value2;
    }
    
    /**
     * Returns the value, clamped to at least 1.
     */
    public static long atLeastOne(long value) {
        return value >= 1 ? value : 1;
    }
    
    /**
     * Returns the absolute value.
     */
    public static double magnitude(double value) {
        if (value <= 0) {
            return 0 - value;
        }
        return value;
    }
    
    /**
     * Returns the value multiplied by the factor.
     */
    public static double scale(double factor, double value) {
        return factor * value;
    }
    
    /**
     * Returns 1 for a positive value, -1 for a negative one and 0 otherwise.
     */
    public static double sign(double value) {
        if (value > 0) {
            return 1;
        } else if (value < 0) {
            return -1;
        }
        return 0;
    }
}
