/*
 * Adds motion, collision and hit logic to Actor. Positions use fixed point scaled by 1024, shifted
 * right by 10 for pixels. Each updateFrame copies the velocities into the shared static deltas,
 * applies acceleration and gravity, and lets moveWithCollision zero or clamp the deltas against
 * the screen edges and the ground tile. It then applies the deltas and advances the animation.
 * resolveCollisions and checkHits scan ResourcePool's active sprites for body pushes and attack
 * hits, and tryMove is the checked one-off step used for pushes. Drawing is skipped while hidden,
 * or when stanceMode and stanceClass hide this type.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Fighter extends Actor {
    public int velX;
    public int velY;
    public int velZ;
    public int accX;
    public int gravity = 3000;
    public int accZ;
    public int targetX;
    public int knockbackX;
    public int knockbackY;
    public boolean moving;
    public boolean wasHit;
    public boolean collided;
    public int width = 30;
    public int bodyHeight = 40;
    public byte actionType;
    public boolean frozen;
    public boolean hidden;
    public boolean landed;
    public int comboCount;
    public boolean facingLeft;
    public int direction;
    public short ticks;
    /**
     * Shared by all fighters. They hold only the step of the updateFrame in progress, which
     * moveWithCollision may cut before it is applied.
     */
    public static int deltaX;
    public static int deltaY;
    public static int deltaZ;
    public int shakeOffset;
    public int wobble;
    public int wobbleTimer;
    public boolean blocked;
    public boolean attacking;
    public static boolean clampToScreen;
    public static boolean collisionsEnabled;
    public int actionId;
    // The sprite's type, the id it was built under in ResourcePool.createSprite
    public int typeId;
    public boolean clashing;
    public int hitCounter;
    public boolean struck;
    public int extraCounter;
    public int hp;
    private int flags;
    public byte stanceClass;
    public static int stanceMode;

    public final void resetMotion() {
        moving = false;
        knockbackX = 0;
        knockbackY = 0;
    }

    /**
     * X distance and speed are both doubled. A zero distance also zeroes the speed, so the fighter
     * does not drift. The speed's sign must match directionX, because updateKnockback stops only
     * when posX passes targetX in the direction of travel. For example, directionX=-10 and
     * speedX=-3 target posX-20 at -6 per update.
     */
    public final void applyKnockback(int directionX, int directionY, int speedX, int speedY) {
        int distance = directionX * 2;
        int speed = speedX * 2;
        targetX = posX + distance;
        if (distance == 0) {
            speed = 0;
        }
        if (directionY == 0) {
            speedY = 0;
        }
        knockbackX = speed;
        knockbackY = speedY;
        moving = true;
    }

    public final void updateKnockback() {
        if (!moving) {
            return;
        }
        // Arrival is checked before the step, so a fighter that oversteps targetX is snapped back
        // onto it on the next update.
        if (knockbackX < 0) {
            if (posX <= targetX) {
                posX = targetX;
                knockbackX = 0;
                moving = false;
            }
        } else if (knockbackX > 0) {
            if (posX >= targetX) {
                posX = targetX;
                knockbackX = 0;
                moving = false;
            }
        }
        // The view is taken as 240 pixels wide from the viewport's left edge. A step that would
        // push half the width past either side is dropped, while the vertical knockback still
        // applies.
        if ((posX + knockbackX >> 10) - (width >> 1) < Camera.viewport.getLeftX() || (posX + knockbackX >> 10) + (width >> 1) > Camera.viewport.getLeftX() + 240) {
            knockbackX = 0;
        }
        posX += knockbackX;
        posY += knockbackY;
    }

    public final void setFacing(int dir) {
        direction = dir;
        // 1 faces right; any other value, including reset's -1, faces left.
        if (direction == 1) {
            facingLeft = false;
        } else {
            facingLeft = true;
        }
    }

    public void setState(int action, boolean force, boolean loop) {
        ticks = 0;
        super.setState(action, force, loop);
        collided = false;
    }

    public final void updateFrame() {
        // The velocity from before acceleration moves the fighter this tick, so a change in
        // acceleration shows one update later. gravity (3000 by default) grows velY every tick
        // until moveWithCollision lands the fighter.
        ticks++;
        deltaX = velX;
        deltaY = velY;
        deltaZ = velZ;
        velX += accX;
        velY += gravity;
        velZ += accZ;
        moveWithCollision();
        posX += deltaX;
        posY += deltaY;
        height += deltaZ;
        super.updateFrame();
    }

    /**
     * Advances only the animation: no motion, no tick count.
     */
    public final void updateFrameBase() {
        super.updateFrame();
    }

    public final void freeze() {
        frozen = true;
    }

    public void unfreeze() {
        frozen = false;
    }

    public void onUpdateHook() {}

    public void reset() {
        updateStanceClass();
        setFacing(-1);
        hidden = false;
        collided = false;
        wasHit = false;
    }

    /**
     * The last id names the Animation and the others name images, so n ids give n-1 frames. If any
     * image is missing, the method returns false and leaves frames and animations unchanged.
     */
    public final boolean loadImages(int[] resIds) {
        Image[] images = new Image[resIds.length - 1];
        for (int i = 0; i < images.length; i++) {
            images[i] = (Image) ResourcePool.getResource(resIds[i]);
            if (images[i] == null) {
                return false;
            }
        }
        frames = images;
        animations = (Animation) ResourcePool.getResource(resIds[resIds.length - 1]);
        return true;
    }

    public final void unloadImages() {
        releaseFrames();
    }

    public final void updateWobble() {
        // The post-decrement makes a timer of 3 give three updates of alternating -1 and +1 (by
        // even or odd frame count). After that wobble stays 0 while the timer keeps counting down
        // below zero.
        if (wobbleTimer-- > 0) {
            wobble = GameCanvas.frameCounter % 2 == 0 ? -1 : 1;
            return;
        }
        wobble = 0;
    }

    public void drawSprite(Frame frame, Graphics graphics) {
        if (isHiddenByStance()) return;
        if (hidden) {
            return;
        }
        // World pixels minus the camera position plus the screen offset. The pixel value of height
        // is added to the ground y.
        int screenX = (posX >> 10) - Camera.getX() + Camera.screenOffsetX;
        int screenY = (posY >> 10) + (height >> 10) - Camera.getY() + Camera.screenOffsetY;
        draw(frame, screenX + wobble, screenY, facingLeft, false);
    }

    /**
     * Draws at raw world pixels, with no camera offset, no wobble and no stance check.
     */
    public final void drawAt(Frame frame) {
        if (hidden) {
            return;
        }
        draw(frame, posX >> 10, (posY >> 10) + (height >> 10), facingLeft, false);
    }

    public void moveWithCollision() {
        if (deltaX == 0 && deltaY == 0) {
            return;
        }
        landed = false;
        int nextX = posX + deltaX >> 10;
        int nextY = posY + deltaY >> 10;
        blocked = false;
        if (clampToScreen) {
            if (nextX - (width >> 1) < Camera.viewport.getLeftX() || nextX + (width >> 1) > Camera.viewport.getLeftX() + 240) {
                deltaX = 0;
                blocked = true;
            }
        }
        // Landing tests the tile at the current x and the next y, and only while falling (deltaY >
        // 0). It snaps posY to the camera's ground and sets velY to 2000.
        if (Camera.getTileType(posX >> 10, nextY) == 1 && deltaY > 0) {
            deltaY = 0;
            velY = 2000;
            landed = true;
            posY = (Camera.groundY << 10);
        }
    }

    public final void resolveCollisions() {
        if (!collisionsEnabled) return;
        // Walks the active list from its end and skips this fighter and every EffectSprite.
        // blocked is set on this fighter only, for each overlap found.
        for (int i = ResourcePool.activeCount - 1; i >= 0; i--) {
            Fighter other;
            if ((other = ResourcePool.activeSprites[i]) == this) continue;
            if (other instanceof EffectSprite) continue;
            if (!GameCanvas.boxesOverlap(this, other)) continue;
            blocked = true;
            // When both fighters or neither are moving horizontally, each is pushed 5 pixels
            // (5120) away from the other. Otherwise both are pushed apart by half the moving
            // fighter's speed. A fighter at the same or a smaller x goes left.
            if (velX == 0 && other.velX == 0 || velX != 0 && other.velX != 0) {
                if (posX >> 10 <= other.posX >> 10) {
                    tryMove(-5120, 0);
                    other.tryMove(5120, 0);
                    continue;
                }
                this.tryMove(5120, 0);
                other.tryMove(-5120, 0);
                continue;
            }
            if (velX == 0) {
                if (posX >> 10 <= other.posX >> 10) {
                    tryMove(-Math.abs(other.velX >> 1), 0);
                    other.tryMove(Math.abs(other.velX >> 1), 0);
                    continue;
                }
                tryMove(Math.abs(other.velX >> 1), 0);
                other.tryMove(-(Math.abs(other.velX) >> 1), 0);
                continue;
            }
            if (other.velX != 0) continue;
            if (posX >> 10 <= other.posX >> 10) {
                other.tryMove(Math.abs(velX) >> 1, 0);
                tryMove(-(Math.abs(velX) >> 1), 0);
                continue;
            }
            other.tryMove(-(Math.abs(velX) >> 1), 0);
            tryMove(Math.abs(velX) >> 1, 0);
        }
    }

    public boolean checkHits() {
        boolean hit = false;
        Fighter target;
        for (int i = ResourcePool.activeCount - 1; i >= 0; i--) {
            // Every overlapping entry counts, so one call can hit several targets. Each hit calls
            // onHit on this fighter before the target's onHit(attacker).
            if ((target = ResourcePool.activeSprites[i]) == this || !GameCanvas.hitTest(this, target)) continue;
            onHit();
            target.onHit(this);
            hit = true;
            collided = true;
        }
        return hit;
    }

    public void onHit() {}

    public void onHit(Fighter attacker) {}

    public int getDamage() {
        return 0;
    }

    /**
     * Uses velX and velY as the step for the moment. It clears the x step on a solid (1) or
     * off-map (-1) tile or at the screen edge, and clears the y step when falling onto such a
     * tile, snapping to ground. It then restores the real velocities and returns false only when
     * both axes ended at zero.
     */
    public final boolean tryMove(int deltaX, int deltaY) {
        boolean moved = true;
        int savedVelX = velX;
        int savedVelY = velY;
        velX = deltaX;
        velY = deltaY;
        if (velX != 0 || velY != 0) {
            int nextX = posX + velX >> 10;
            int nextY = posY + velY >> 10;
            int tile;
            if ((tile = Camera.getTileType(nextX, deltaY >> 10)) == 1 || tile == -1) {
                velX = 0;
            }
            if (nextX - (width >> 1) < Camera.viewport.getLeftX() || nextX + (width >> 1) > Camera.viewport.getLeftX() + 240) {
                velX = 0;
            }
            if (((tile = Camera.getTileType(posX >> 10, nextY)) == 1 || tile == -1) && velY > 0) {
                velY = 0;
                posY = (Camera.groundY << 10);
            }
        }
        if (velX == 0 && velY == 0) {
            moved = false;
        }
        posX += velX;
        posY += velY;
        velX = savedVelX;
        velY = savedVelY;
        return moved;
    }

    public final int distanceToEdge(boolean left) {
        if (left) {
            // Positive while the half-width is inside the 240-pixel view, negative past it. For
            // example, posX=100<<10, width 30 and leftX 0 give 85 to the left edge and 125 to the
            // right.
            return (posX >> 10) - (width >> 1) - Camera.viewport.getLeftX();
        } else {
            return Camera.viewport.getLeftX() + 240 - ((posX >> 10) + (width >> 1));
        }
    }

    public final void incrementHits() {
        hitCounter++;
        struck = true;
    }

    public int getZOrder() {
        return 15;
    }

    public final void setFlags(int newFlags) {
        flags = newFlags;
    }

    public final boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }

    public final void updateStanceClass() {
        // Types 36, 41, 43, 45 and 46 get class 1, types 10, 35, 51 and 52 get class 2, and every
        // other type gets 0. reset recomputes the class, so a changed typeId takes effect at the
        // next reset.
        switch (typeId) {
            default:
                stanceClass = 0;
                return;
            case 36:
            case 41:
            case 43:
            case 45:
            case 46:
                stanceClass = 1;
                return;

            case 10:
            case 35:
            case 51:
            case 52:
                stanceClass = 2;
                break;
        }
    }

    public final boolean isHiddenByStance() {
        // Mode 1 hides class 1 only, and mode 2 hides classes 0 and 1. Class 2 is never hidden,
        // and any other mode hides nothing.
        switch (stanceMode) {
            default:
                return false;
            case 0:
                return false;
            case 1:
                switch (stanceClass) {
                    default:
                        return false;
                    case 0:
                        return false;
                    case 1:
                        return true;
                    case 2:
                        return false;
                }
            case 2:
                switch (stanceClass) {
                    default:
                        return false;
                    case 0:
                        return true;
                    case 1:
                        return true;
                    case 2:
                        return false;
                }
        }
    }
}
