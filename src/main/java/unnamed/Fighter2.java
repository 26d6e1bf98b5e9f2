/*
 * Runs one combatant of a two-fighter match on top of Fighter. Each frame onUpdateHook ticks the
 * timers, reads keys when playerControlled, then advances a state machine keyed by actionId,
 * either through a random AI decision tree or through player-side transitions. setAction is the
 * one entry into every action: it sets damage, motion, animation state, hit flags and pooled
 * effect sprites before recording actionId. onHit resolves an incoming hit through guard energy,
 * health, the charge meter and rage, and the attacker's flags pick stagger, launch, knockdown and
 * effects. Charges and cooldown gate the specials, chainOpen and comboStep link light attacks, and
 * getOpponent reads the other fighter from the shared fighters array.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A fighter controlled by either a player or the computer.
 */
public final class Fighter2 extends Fighter
{
	/**
	 * Shared by all fighters; while set, no keys are read and even a computer fighter runs
	 * updatePlayerActions instead of updateAIDecisions.
	 */
	public static boolean globalPause = false;
	/**
	 * Per-fighter form of globalPause with the same effect.
	 */
	public boolean localPause;
	/**
	 * The fighter caught by the grab at the end of action 11, or null when the grab found nobody
	 * in reach.
	 */
	public Fighter2 target;
	/**
	 * Frames the knockdown (action 19) lasts before getting up; onHit sets 45 when a flag-128
	 * attack lands on a fighter without that flag.
	 */
	public int delayTimer;
	public boolean pendingSpawn; // Spawn an effect on the next landing after a launch
	/**
	 * Set to 7 by action 15 and tested before it is decremented, so the stagger sees 7 down to -1
	 * and ends on its 9th update.
	 */
	public int staggerTicks;
	public int health;
	/**
	 * Copied from health whenever the fighter is in action 0, 1 or 2 or bounces, and set to 0 on
	 * knockout, so it marks health at the end of the last combo; displayHealth drains down toward
	 * it.
	 */
	public int maxHealth;
	/**
	 * The health shown on screen, which slides down toward maxHealth by up to 24 points a frame.
	 */
	public int displayHealth;
	/**
	 * Meter from 0 to 100; each time it reaches 100 while charges is below maxCharges it empties
	 * and turns into one charge.
	 */
	public int chargeProgress;
	/**
	 * Set to 1000 by the super and lowered by 5 a frame, so it lasts 200 frames; while it is
	 * positive, specials can be used with zero charges.
	 */
	public int cooldown;
	/**
	 * One is spent per special (actions 27, 29, 31); the super needs charges equal to maxCharges
	 * and empties them all.
	 */
	public int charges;
	/**
	 * Step counter inside multi-phase actions; setAction resets it to 0 for dashes and specials,
	 * and the per-frame code counts it up or uses it as a sequence index.
	 */
	public int stateStep;
	/**
	 * Secondary counter used by specials for loop counts and frame delays within one stateStep.
	 */
	public int subStep;
	public int maxCharges = 3;
	/**
	 * Pooled effect sprites owned by this fighter; spawnShot, spawnOrb, spawnBeam, spawnWave,
	 * spawnPillar and spawnFlame each add one, type 31's special adds two, and isBusy treats any
	 * positive value as busy.
	 */
	public int activeSummons;
	/**
	 * Hits taken while airborne; reset in actions 0 to 2 and on a bounce.
	 */
	public int airHits;
	/**
	 * Unguarded hits add 700 while rage is in 0..99999. Only values from 1 to 10000 decay, by 10 a
	 * frame; above 10000 it makes grounded hits launch and turns getting up into action 16, which
	 * sets -1 to stop further gains until action 0 clears it.
	 */
	public int rage;
	/**
	 * Guard energy, full at 10000; each blocked hit costs 500, so 20 blocks in a row break a full
	 * guard, and it regains 8 a frame.
	 */
	public int energy;
	/**
	 * Frames spent in action 16; the action ends on its 31st frame.
	 */
	private int holdTicks;
	/**
	 * Chosen by selectDamage from typeId and the action, and read through getDamage.
	 */
	private int attackDamage;
	public boolean chainOpen; // The window for chaining the next attack is open
	public int chainTicks;
	/**
	 * Position in the three-hit chain: 0, 1 and 2 start actions 3, 4 and 5, wrapping back to 0
	 * after 2.
	 */
	public int comboStep;
	/**
	 * Chooses between key input (handleInput, updateWalk, updatePlayerActions) and the AI decision
	 * tree.
	 */
	public boolean playerControlled;
	/**
	 * Last direction key code seen, kept for the double-tap dash; cleared once tapTimer runs out.
	 */
	private byte lastTap;
	/**
	 * Frames left for the second tap; a tap sets 3, so a second tap 1 to 3 frames later dashes,
	 * and one 4 frames later starts a new tap.
	 */
	private byte tapTimer;
	/**
	 * Chance per 1000 that the AI acts on a given idle frame, indexed by Difficulty.level, so the
	 * level must be 0..2.
	 */
	public static final int[] chanceByLevel = {200, 200, 200};
	/**
	 * Frames spent guarding; action 14 can end only after more than 7.
	 */
	public int waitCount;
	/**
	 * Side of the previous hop (0, 1 or 2), compared by hop to refuse a second hop toward a
	 * different side.
	 */
	public int lastDirection;
	/**
	 * Hops since the count was last cleared; input and AI clear it before a ground hop.
	 */
	public int repeatCount;
	/**
	 * Upward speed of a hop, stored negated in velY the same way launch gives negative velY to
	 * rise.
	 */
	public static int hopLift = 25000;
	/**
	 * Distances in whole pixels; isOpponentWithin shifts positions down by the 10 fraction bits
	 * before comparing.
	 */
	public static int rangeNear = 50;
	public static int rangeFar = 110;
	/**
	 * posX where the current AI walk began; isWalkDone measures the distance covered from it.
	 */
	public int walkStartX;
	/**
	 * Signed length of the AI walk in position units, e.g. 61440 is 60 pixels; only its size
	 * limits the walk.
	 */
	public int walkDistance;
	/**
	 * Frames counted by updatePhase, which only runs in game mode 5.
	 */
	public int phaseTicks;
	/**
	 * 0 waits 30 frames, 1 regenerates health to 1000 and then returns to 0.
	 */
	public int phase;
	/**
	 * Updated every frame from updateTimers with this fighter, so it has to be set before the
	 * first update.
	 */
	public EffectSprite guard;
	/**
	 * Optional sprite; updateDecoy shows it 90 pixels above the fighter in mode 6 while
	 * canInteract holds.
	 */
	public EffectSprite decoy;
	/**
	 * The pool id of the effect sprite the super (action 33) starts with.
	 */
	public int superEffect = 40;

	/**
	 * Frames the chain window stays open after a hit.
	 */
	private static final int CHAIN_FRAMES = 20;

	/**
	 * Skips drawing when isHiddenByStance or hidden holds, turns the fixed-point position into
	 * screen pixels, paints the super's light column during its first three ticks, then draws the
	 * sprite.
	 */
	public final void drawSprite( Frame renderer, Graphics graphics )
	{
		if ( isHiddenByStance() )
		{
			return;
		}
		if ( hidden )
		{
			return;
		}
		// Positions carry 10 fraction bits, so 102400 is 100 pixels. height is added to the screen
		// Y.
		int screenX = (posX >> 10) - Camera.getX() + Camera.screenOffsetX;
		int screenY = (posY >> 10) + (height >> 10) - Camera.getY() + Camera.screenOffsetY;
		// The super (action 33) paints 320-pixel-high bars from the top of the play area before
		// the sprite, so the fighter stays in front of them; each tick uses fewer and narrower
		// bars, e.g. tick 3's outer bar is 8 pixels wide centred on screenX.
		if ( actionId == 33 )
		{
			// Column of light behind the fighter, narrowing frame by frame
			switch ( ticks )
			{
				case 1:
					graphics.setColor( 13313024 );
					graphics.fillRect( screenX - 15 - 10, Camera.screenOffsetY, 50, 320 );
					graphics.setColor( 13850125 );
					graphics.fillRect( screenX - 15 - 10, Camera.screenOffsetY, 50, 320 );
					graphics.setColor( 16217858 );
					graphics.fillRect( screenX - 12 - 10, Camera.screenOffsetY, 44, 320 );
					graphics.setColor( 16302104 );
					graphics.fillRect( screenX - 10 - 10, Camera.screenOffsetY, 40, 320 );
					graphics.setColor( 16711344 );
					graphics.fillRect( screenX - 6 - 10, Camera.screenOffsetY, 32, 320 );
					graphics.setColor( 16645628 );
					graphics.fillRect( screenX - 3 - 10, Camera.screenOffsetY, 27, 320 );
					break;
				case 2:
					graphics.setColor( 16217858 );
					graphics.fillRect( screenX - 9 - 10, Camera.screenOffsetY, 38, 320 );
					graphics.setColor( 16302104 );
					graphics.fillRect( screenX - 7 - 10, Camera.screenOffsetY, 34, 320 );
					graphics.setColor( 16711344 );
					graphics.fillRect( screenX - 5 - 10, Camera.screenOffsetY, 30, 320 );
					graphics.setColor( 16645628 );
					graphics.fillRect( screenX - 3 - 10, Camera.screenOffsetY, 27, 320 );
					break;
				case 3:
					graphics.setColor( 16217858 );
					graphics.fillRect( screenX - 4, Camera.screenOffsetY, 8, 320 );
					graphics.setColor( 16302104 );
					graphics.fillRect( screenX - 3, Camera.screenOffsetY, 6, 320 );
					graphics.setColor( 16711344 );
					graphics.fillRect( screenX - 2, Camera.screenOffsetY, 4, 320 );
					graphics.setColor( 16645628 );
					graphics.fillRect( screenX - 1, Camera.screenOffsetY, 2, 320 );
					break;
				default:
					break;
			}
		}
		// Type 45 is drawn at half its screen coordinates, after the light column has used the
		// full ones.
		if ( typeId == 45 )
		{
			screenX >>= 1;
			screenY >>= 1;
		}
		// wobble shifts only the X position.
		draw( renderer, screenX + wobble, screenY, facingLeft, false );
	}

	/**
	 * Adds to the meter only while a charge can still be earned. Example: charges 1,
	 * chargeProgress 95 and amount 10 give 105, which becomes charges 2 with progress 0, the extra
	 * 5 being lost; at maxCharges the meter is left as it is.
	 */
	private void addCharge( int amount )
	{
		if ( charges < maxCharges )
		{
			chargeProgress += amount;
		}
		if ( chargeProgress >= 100 && charges < maxCharges )
		{
			chargeProgress = 0;
			charges++;
			return;
		}
		if ( chargeProgress > 100 )
		{
			chargeProgress = 100;
		}
	}

	private void resetEnergy()
	{
		energy = 10000;
	}

	private void drainEnergy()
	{
		// Clamped so isEnergyDepleted sees exactly 0 after the 20th block from full.
		energy -= 500;
		if ( energy < 0 )
		{
			energy = 0;
		}
	}

	// Every frame brings the guard energy back, up to its full value
	private void regenEnergy()
	{
		if ( energy < 10000 )
		{
			energy += 8;
		}
	}

	private boolean isEnergyDepleted()
	{
		if ( energy <= 0 )
		{
			return true;
		}
		return false;
	}

	/** Damage of the current attack, scaled down for long combos. */
	public final int getDamage()
	{
		// The first six hits of a combo do full damage. Example: attackDamage 30 at hitCounter 10
		// gives 30*6/10 = 18; a result of 0 is raised to 1 so a late combo hit still does damage.
		if ( hitCounter > 6 )
		{
			int scaled = attackDamage * 6 / hitCounter;
			if ( scaled > 0 )
			{
				return scaled;
			}
			return 1;
		}
		return attackDamage;
	}

	/**
	 * Sets attackDamage from two keys: typeId 28 to 33 each has its own table, in which actions 3,
	 * 4, 5 and 9 share the basic-hit value, 28, 30 and 32 are the specials, and every other action
	 * gets 10. Any other typeId leaves attackDamage as it was.
	 */
	private void selectDamage( int action )
	{
		switch ( typeId )
		{
			case 28:
				switch ( action )
				{
					case 3:
					case 4:
					case 5:
					case 9:
						attackDamage = 27;
						return;
					case 28:
						attackDamage = 34;
						return;
					case 30:
						attackDamage = 39;
						return;
					case 32:
						attackDamage = 30;
						return;
					default:
						attackDamage = 10;
						return;
				}
			case 29:
				switch ( action )
				{
					case 3:
					case 4:
					case 5:
					case 9:
						attackDamage = 25;
						return;
					case 28:
						attackDamage = 32;
						return;
					case 30:
						attackDamage = 37;
						return;
					case 32:
						attackDamage = 28;
						return;
					default:
						attackDamage = 10;
						return;
				}
			case 30:
				switch ( action )
				{
					case 3:
					case 4:
					case 5:
					case 9:
						attackDamage = 29;
						return;
					case 28:
						attackDamage = 36;
						return;
					case 30:
						attackDamage = 41;
						return;
					case 32:
						attackDamage = 32;
						return;
					default:
						attackDamage = 10;
						return;
				}
			case 31:
				switch ( action )
				{
					case 3:
					case 4:
					case 5:
					case 9:
						attackDamage = 26;
						return;
					case 28:
						attackDamage = 33;
						return;
					case 30:
						attackDamage = 38;
						return;
					case 32:
						attackDamage = 29;
						return;
					default:
						attackDamage = 10;
						return;
				}
			case 32:
				switch ( action )
				{
					case 3:
					case 4:
					case 5:
					case 9:
						attackDamage = 28;
						return;
					case 28:
						attackDamage = 35;
						return;
					case 30:
						attackDamage = 40;
						return;
					case 32:
						attackDamage = 31;
						return;
					default:
						attackDamage = 10;
						return;
				}
			case 33:
				switch ( action )
				{
					case 3:
					case 4:
					case 5:
					case 9:
						attackDamage = 30;
						return;
					case 28:
						attackDamage = 37;
						return;
					case 30:
						attackDamage = 41;
						return;
					case 32:
						attackDamage = 33;
						return;
					default:
						attackDamage = 10;
						return;
				}
			default:
				break;
		}
	}

	/**
	 * actionType 1 marks a fighter; onHit tests it to tell a fighter attacker from an effect
	 * sprite (2), whose owner gets the charge instead.
	 */
	public Fighter2()
	{
		actionType = 1;
	}

	public final void setState( int action, boolean force, boolean loop )
	{
		super.setState( action, force, loop );
	}

	/** Reset the fighter */
	public final void reset()
	{
		super.reset();
		// Starts in action 22 (state 17) with rage, guard energy and cooldown cleared.
		setAction( 22 );
		collided = false;
		wasHit = false;
		rage = 0;
		resetEnergy();
		cooldown = 0;
	}

	/**
	 * Difficulty 0 gives 1000 health and three full charges with an empty meter, 1 gives 1000
	 * health only, and any other value keeps the current health. Both bar values are then set
	 * equal to health so it starts full.
	 */
	public final void initHealth( int difficulty )
	{
		switch ( difficulty )
		{
			case 0:
				health = 1000;
				chargeProgress = 0;
				charges = 3;
				break;
			case 1:
				health = 1000;
				break;
			default:
				break;
		}
		this.displayHealth = health;
		maxHealth = health;
	}

	/**
	 * Opening the window restarts the 20-frame count. Closing it leaves chainTicks as it is.
	 */
	private void setChainOpen( boolean value )
	{
		this.chainOpen = value;
		if ( value )
		{
			chainTicks = CHAIN_FRAMES;
		}
	}

	/**
	 * Called once a frame from updateTimers: a window opened at 20 decrements through 20 calls and
	 * closes on the 21st.
	 */
	private void tickChain()
	{
		if ( chainTicks > 0 )
		{
			chainTicks--;
			return;
		}
		setChainOpen( false );
	}

	/**
	 * Enters an action: damage is chosen first so getDamage matches the new action, then the case
	 * sets motion, animation state, hit flags and any effects, and actionId is written last.
	 */
	public final void setAction( int action )
	{
		selectDamage( action );
		switch ( action )
		{
			case 0:
				// Idle clears the -1 that action 16 leaves in rage, so hits can build rage again.
				velX = 0;
				if ( rage < 0 )
				{
					rage = 0;
				}
				gravity = 3000;
				setState( 0, true, true );
				break;
			case 1:
				resetMotion();
				// State 1 when velX points the way the fighter faces, state 2 when it points away
				// or is 0, so callers set velX before entering the walk.
				if ( direction == -1 )
				{
					if ( velX < 0 )
					{
						setState( 1, true, true );
						break;
					}
					setState( 2, true, true );
					break;
				}
				if ( velX > 0 )
				{
					setState( 1, true, true );
					break;
				}
				setState( 2, true, true );
				break;
			case 2:
				velX = 0;
				// Action 2 also restarts the chain count at 0.
				comboStep = 0;
				setChainOpen( false );
				setState( 20, false, true );
				setFlags( 41 );
				break;
			case 3:
				velX = 0;
				// Entering a chain hit closes the window without touching chainTicks; a new hit
				// reopens it for 20 frames.
				setChainOpen( false );
				setState( 20, false, true );
				setFlags( 57 );
				break;
			case 4:
				velX = 0;
				setChainOpen( false );
				setState( 21, false, true );
				setFlags( 57 );
				break;
			case 5:
				velX = 0;
				setChainOpen( false );
				setState( 22, false, true );
				setFlags( 42 );
				break;
			case 6:
				velX = 0;
				break;
			case 7:
				// Only types 4, 5 and 6 move during action 7, at 4000 units a frame toward their
				// facing.
				if ( typeId != 4 && typeId != 5 && typeId != 6 )
				{
					velX = 0;
					break;
				}
				velX = ( direction == -1 ) ? -4000 : 4000;
				break;
			case 8:
				gravity = 3000;
				resetMotion();
				setState( 3, true, true );
				break;
			case 9:
				setFlags( 41 );
				gravity = 3000;
				setState( 4, true, false );
				break;
			case 10:
				velX = 0;
				break;
			case 11:
				velX = 0;
				GameCanvas.playSound( 1 );
				break;
			case 12:
				velX = 0;
				break;
			case 13:
				setState( 18, true, false );
				break;
			case 14:
				velX = 0;
				waitCount = 0;
				// Guarding restarts waitCount, so each blocked hit, which re-enters this action
				// through blockHit, keeps the guard up at least 8 more frames.
				setState( 7, true, true );
				break;
			case 15:
				staggerTicks = 7;
				setState( 8, true, false );
				break;
			case 16:
				// -1 marks the rage as spent; onHit only adds rage while rage is at least 0.
				rage = -1;
				holdTicks = 0;
				wasHit = false;
				setState( 16, false, true );
				break;
			case 17:
				gravity = 3000;
				setState( 14, true, false );
				break;
			case 18:
				setState( 9, true, false );
				break;
			case 19:
				resetMotion();
				setState( 14, true, false );
				break;
			case 20:
				setState( 15, true, false );
				break;
			case 21:
				setState( 42, true, false );
				break;
			case 22:
				setState( 17, true, false );
				break;
			case 23:
				velX = 0;
				setState( 8, true, false );
				break;
			case 25:
			{
				// Dash toward the facing side at 17000 units a frame with gravity off; velY is
				// zeroed in the air so the dash stays level, and the per-frame code ends it on its
				// 7th update.
				gravity = 0;
				if ( !landed )
				{
					velY = 0;
				}
				velX = ( direction == -1 ) ? -17000 : 17000;
				setState( 5, true, false );
				stateStep = 0;
				// The distortion sprite goes 200 units, under one pixel, behind the fighter and
				// faces the same way.
				Fighter distortion = ResourcePool.fetchFromPool( 39 );
				distortion.posY = posY;
				boolean facingLeft = direction == -1;
				distortion.posX = facingLeft ? posX + 200 : posX - 200;
				distortion.facingLeft = facingLeft;
				break;
			}
			case 26:
			{
				gravity = 0;
				if ( !landed )
				{
					velY = 0;
				}
				// Action 26 is the same dash backwards: velX points away from the facing side and
				// the distortion sprite faces the other way.
				velX = ( direction == 1 ) ? -17000 : 17000;
				setState( 6, true, false );
				stateStep = 0;
				Fighter distortion = ResourcePool.fetchFromPool( 39 );
				distortion.posY = posY;
				boolean facingLeft = direction == -1;
				distortion.posX = facingLeft ? posX + 200 : posX - 200;
				distortion.facingLeft = !facingLeft;
				break;
			}
			case 27:
			{
				// Wind-up of special 27: the fighter stops, a flame appears about 58 pixels (60000
				// units) above it, and the pool pause and effect 9 start; the per-frame code moves
				// to action 28 when the animation ends.
				velX = 0;
				extraCounter = 4;
				setState( 25, true, true );
				Actor flame = ResourcePool.fetchFromPool( 34 );
				flame.posX = posX;
				flame.posY = posY - 60000;
				ResourcePool.startPause( 3 );
				GameCanvas.gameState.playEffect( 9, 0 );
				break;
			}
			case 28:
				velX = ( direction == -1 ) ? -5120 : 5120;
				setFlags( 825 );
				setState( 26, true, false );
				stateStep = 0;
				break;
			case 29:
			{
				velX = 0;
				// The type picks the wind-up state; the per-frame code moves on to action 30 on
				// its second update.
				extraCounter = 4;
				stateStep = 0;
				switch ( typeId )
				{
					case 28:
						setState( 30, true, true );
						break;
					case 29:
						setState( 31, true, true );
						break;
					case 30:
						setState( 30, true, true );
						break;
					case 31:
						setState( 29, true, true );
						break;
					case 32:
						setState( 29, true, true );
						break;
					case 33:
						setState( 29, true, true );
						break;
					default:
						break;
				}
				Actor flame = ResourcePool.fetchFromPool( 34 );
				flame.posX = posX;
				flame.posY = posY - 60000;
				ResourcePool.startPause( 3 );
				GameCanvas.gameState.playEffect( 9, 0 );
				break;
			}
			case 30:
				// Each type starts its own special: 28 and 32 stand and set flags, 29 and 30 also
				// rush at 17000, and 31 stands while two pooled ghosts fly 6000 units a frame to
				// either side, counted as two summons.
				switch ( typeId )
				{
					case 28:
						setState( 31, true, true );
						setFlags( 828 );
						break;
					case 29:
						setState( 32, true, true );
						velX = ( direction == -1 ) ? -17000 : 17000;
						setFlags( 392 );
						break;
					case 30:
						setState( 31, true, true );
						velX = ( direction == -1 ) ? -17000 : 17000;
						setFlags( 874 );
						break;
					case 31:
					{
						setState( 30, true, true );
						Fighter ghost = ResourcePool.fetchFromPool( 48 );
						ghost.posY = posY;
						ghost.posX = posX;
						ghost.velX = 6000;
						ghost.setFacing( 1 );
						((EffectSprite) ghost).owner = this;
						Fighter ghost2 = ResourcePool.fetchFromPool( 48 );
						ghost2.posY = posY;
						ghost2.posX = posX;
						ghost2.velX = -6000;
						ghost2.setFacing( -1 );
						((EffectSprite) ghost2).owner = this;
						activeSummons += 2;
						break;
					}
					case 32:
						setState( 30, true, true );
						setFlags( 812 );
						break;
					default:
						break;
				}
				stateStep = 0;
				break;
			case 31:
			{
				// Wind-up of special 31 with the same flame, pause and effect as 27; action 32
				// follows when the animation ends.
				extraCounter = 4;
				velX = 0;
				setState( 23, true, true );
				Actor flame = ResourcePool.fetchFromPool( 34 );
				flame.posX = posX;
				flame.posY = posY - 60000;
				ResourcePool.startPause( 3 );
				GameCanvas.gameState.playEffect( 9, 0 );
				break;
			}
			case 32:
				switch ( typeId )
				{
					case 28:
						setState( 24, true, false );
						break;
					case 29:
						setState( 24, true, false );
						break;
					case 30:
						setState( 24, true, false );
						break;
					case 31:
						setState( 24, true, false );
						break;
					case 32:
						setState( 24, true, false );
						break;
					case 33:
						setState( 24, true, false );
						break;
					default:
						break;
				}
				stateStep = 0;
				break;
			case 33:
				extraCounter = 4;
				// The super empties the charges and starts the 200-frame cooldown in which
				// specials need no charge.
				cooldown = 1000;
				charges = 0;
				setState( 13, true, false );
				GameCanvas.gameState.playEffect( superEffect, posX, posY );
				setFlags( 1794 );
				break;
			default:
				break;
		}
		// Written after the switch, so an unlisted action such as 24 still becomes current with
		// only its damage chosen.
		this.actionId = action;
	}

	/**
	 * Timers run first, then key input for a player-controlled fighter, then the per-action logic.
	 * That way input sees this frame's chain window, cooldown and energy.
	 */
	public final void onUpdateHook()
	{
		updateTimers();

		// Input is only read for a player-controlled fighter
		if ( playerControlled && !globalPause && !localPause )
		{
			handleInput();
			updateWalk();
		}

		// Runs for every fighter; a paused computer fighter is routed to updatePlayerActions
		// instead of the AI.
		updateBehavior();
	}

	private void updateTimers()
	{
		resolveCollisions();
		updateKnockback();
		// Ticking the chain here, before handleInput, means a press in the frame the window closes
		// already finds it shut.
		tickChain();
		regenEnergy();

		if ( cooldown > 0 )
		{
			// 1000 is a multiple of 5, so the super's cooldown reaches exactly 0.
			cooldown -= 5;
		}

		// Several actions set extraCounter to 3 or 4; a grab fails while the opponent's is above
		// 0.
		if ( extraCounter > 0 )
		{
			extraCounter--;
		}

		// Only rage from 1 to 10000 decays, e.g. one hit's 700 fades in 70 frames; larger values
		// are kept until action 16 spends them.
		if ( rage <= 10000 && rage > 0 )
		{
			rage -= 10;
			if ( rage < 0 )
			{
				rage = 0;
			}
		}

		// The shown health slides 24 a frame toward maxHealth, e.g. from 1000 to 880 in 5 frames.
		if ( displayHealth > maxHealth )
		{
			displayHealth -= 24;
			if ( displayHealth < maxHealth )
			{
				displayHealth = maxHealth;
			}
		}

		// Mode 5 heals through updatePhase and keeps the charges full every frame.
		if ( GameCanvas.gameState.mode == 5 )
		{
			updatePhase();
			charges = maxCharges;
			chargeProgress = 0;
		}

		guard.updateFrame( this );
	}

	/**
	 * Reads one key code per frame from pollKey(0) and starts the matching action, but only from
	 * the states each case allows.
	 */
	public void handleInput()
	{
		if ( tapTimer > 0 )
		{
			tapTimer--;
		}
		else
		{
			lastTap = 0;
		}
		switch ( GameCanvas.pollKey( 0 ) )
		{
			// Key 1 hops straight up, since hop side 2 leaves velX as it is; during a hop with one
			// hop counted it returns at once.
			case 1:
				if ( actionId != 0 && actionId != 1 )
				{
					if ( actionId == 8 && repeatCount == 1 )
					{
						return;
					}
					break;
				}
				repeatCount = 0;
				hop( 2 );
				return;
			case 2:
				// Needs a charge or a running cooldown, and idle or walk; charges is clamped
				// because during the cooldown it can already be 0.
				if ( charges <= 0 && cooldown <= 0 || actionId != 0 && actionId != 1 )
				{
					break;
				}
				setAction( 27 );
				charges--;
				if ( charges < 0 )
				{
					charges = 0;
					return;
				}
				break;
			case 3:
				// A double tap dashes
				if ( lastTap == 3 )
				{
					lastTap = 0;
					// Dashes start from idle, walk, hop or guard. With facing -1 key 3 picks
					// action 25 and with facing 1 action 26, both moving at -17000, so key 3
					// dashes toward negative X whichever way the fighter faces; key 4 mirrors this
					// toward positive X.
					if ( actionId != 0 && actionId != 1 && actionId != 8 && actionId != 14 )
					{
						break;
					}
					if ( direction == -1 )
					{
						setAction( 25 );
						return;
					}
					setAction( 26 );
					return;
				}
				// First tap: remember it and wait up to 3 frames for the second.
				lastTap = 3;
				tapTimer = 3;
				return;
			case 4:
				if ( lastTap == 4 )
				{
					lastTap = 0;
					if ( actionId != 0 && actionId != 1 && actionId != 8 && actionId != 14 )
					{
						break;
					}
					if ( direction == 1 )
					{
						setAction( 25 );
						return;
					}
					setAction( 26 );
					return;
				}
				lastTap = 4;
				tapTimer = 3;
				return;
			case 5:
			case Canvas.KEY_NUM5:
				if ( actionId != 2 && actionId != 3 && actionId != 4 )
				{
					// From idle, walk or a dash a press starts or continues the chain: with the
					// window open comboStep advances (0, 1, 2, then 0 again), with it shut it
					// restarts at 0. Example: action 3 hits and opens the window, and a press
					// within 20 frames gives comboStep 1 and action 4.
					if ( actionId == 0 || actionId == 1 || actionId == 25 || actionId == 26 )
					{
						if ( chainOpen )
						{
							comboStep++;
							if ( comboStep > 2 )
							{
								comboStep = 0;
							}
						}
						else
						{
							comboStep = 0;
						}
						gravity = 3000;
						switch ( comboStep )
						{
							case 1:
								setAction( 4 );
								break;
							case 2:
								setAction( 5 );
								break;
							default:
								setAction( 3 );
								break;
						}
					}
				}
				else if ( animFinished && ticks > 2 )
				{
					if ( chainOpen )
					{
						comboStep++;
						if ( comboStep > 2 )
						{
							comboStep = 0;
						}
					}
					else
					{
						comboStep = 0;
					}
					switch ( comboStep )
					{
						case 1:
							setAction( 4 );
							break;
						case 2:
							setAction( 5 );
							break;
						default:
							setAction( 3 );
							break;
					}
				}
				// A press during a hop turns it into the air attack, action 9.
				if ( actionId == 8 )
				{
					setAction( 9 );
					return;
				}
				break;
			case Canvas.KEY_NUM0:
				// The super needs full charges and idle, walk or a hop.
				if ( actionId != 0 && actionId != 1 && actionId != 8 || charges != maxCharges )
				{
					break;
				}
				setAction( 33 );
				return;
			case Canvas.KEY_NUM1:
				if ( actionId != 0 && actionId != 1 )
				{
					break;
				}
				// Diagonal hops: key 1 goes toward negative X (side 0), key 3 below toward
				// positive X (side 1).
				repeatCount = 0;
				hop( 0 );
				break;
			case Canvas.KEY_NUM3:
				if ( actionId != 0 && actionId != 1 )
				{
					if ( actionId == 8 && repeatCount == 1 )
					{
						return;
					}
					break;
				}
				repeatCount = 0;
				hop( 1 );
				return;
			case Canvas.KEY_NUM7:
				// Same charge rule as key 2, here for special 31; key 9 below does the same for
				// special 29.
				if ( charges <= 0 && cooldown <= 0 || actionId != 0 && actionId != 1 )
				{
					break;
				}
				setAction( 31 );
				charges--;
				if ( charges < 0 )
				{
					charges = 0;
					return;
				}
				break;
			case Canvas.KEY_NUM9:
				if ( charges <= 0 && cooldown <= 0 || actionId != 0 && actionId != 1 )
				{
					break;
				}
				setAction( 29 );
				charges--;
				if ( charges < 0 )
				{
					charges = 0;
					return;
				}
				break;
			default:
				break;
		}
	}

	private void updateBehavior()
	{
		// Only an unpaused computer fighter runs the AI; every other case, a paused computer
		// fighter included, uses the player transitions.
		if ( !playerControlled && !globalPause && !localPause )
		{
			updateAIDecisions();
			return;
		}
		updatePlayerActions();
	}

	private static boolean rollChance()
	{
		// With 200 in every difficulty slot this is about a 20% chance per call; Difficulty.level
		// indexes the table directly.
		if ( ImageLoader.randomInt( 0, 1000 ) < chanceByLevel[ Difficulty.level ] )
		{
			return true;
		}
		return false;
	}

	/* Make the decisions of the AI. */
	private void updateAIDecisions()
	{
		// Both the AI and the player path update the decoy first.
		updateDecoy();
		// The label lets nested type switches leave the whole state switch with break states.
		states: switch ( actionId )
		{
			case 0:
				// Back in idle, the opponent's combo on this fighter is over: its hitCounter,
				// which its getDamage scales by, restarts, and maxHealth catches up with health.
				getOpponent().hitCounter = 0;
				airHits = 0;
				maxHealth = health;
				faceTarget();
				// On about one idle frame in five the AI picks a move: the super when charges are
				// full (half the time), a guard when the opponent is busy (half the time), then a
				// choice by distance. Mode 5 blocks every move, so the fighter just stands.
				if ( rollChance() )
				{
					if ( ImageLoader.randomInt( 0, 100 ) < 50 && charges == maxCharges )
					{
						if ( GameCanvas.gameState.mode != 5 )
						{
							setAction( 33 );
							return;
						}
						break;
					}
					if ( getOpponent().isBusy() && ImageLoader.randomInt( 0, 100 ) < 50 )
					{
						if ( GameCanvas.gameState.mode != 5 )
						{
							setAction( 14 );
							return;
						}
						break;
					}
					// Within 50 pixels: 60% a chain hit, 24% special 29 (nothing if neither a
					// charge nor the cooldown allows it), 16% a 60-pixel retreat.
					if ( isOpponentWithin( rangeNear ) )
					{
						if ( ImageLoader.randomInt( 0, 100 ) < 60 )
						{
							if ( GameCanvas.gameState.mode != 5 )
							{
								setAction( 3 );
								return;
							}
							break;
						}
						if ( ImageLoader.randomInt( 0, 100 ) < 60 )
						{
							if ( GameCanvas.gameState.mode != 5 && ( charges > 0 || cooldown > 0 ) )
							{
								charges--;
								if ( charges < 0 )
								{
									charges = 0;
								}
								setAction( 29 );
								return;
							}
							break;
						}
						if ( GameCanvas.gameState.mode != 5 )
						{
							startWalk( -61440 );
							return;
						}
						break;
					}
					// Within 110 pixels: 30% a 60-pixel walk in; of the rest, 60% a special (31,
					// 29 and 27 at one half, one quarter and one quarter), else a hop toward the
					// facing side, which faceTarget has turned to the opponent.
					if ( isOpponentWithin( rangeFar ) )
					{
						if ( ImageLoader.randomInt( 0, 100 ) < 30 )
						{
							if ( GameCanvas.gameState.mode != 5 )
							{
								startWalk( 61440 );
								return;
							}
							break;
						}
						if ( ImageLoader.randomInt( 0, 100 ) < 60 )
						{
							if ( ImageLoader.randomInt( 0, 100 ) < 50 )
							{
								if ( GameCanvas.gameState.mode != 5 && ( charges > 0 || cooldown > 0 ) )
								{
									charges--;
									if ( charges < 0 )
									{
										charges = 0;
									}
									setAction( 31 );
									return;
								}
								break;
							}
							if ( ImageLoader.randomInt( 0, 100 ) < 50 )
							{
								if ( GameCanvas.gameState.mode != 5 && ( charges > 0 || cooldown > 0 ) )
								{
									charges--;
									if ( charges < 0 )
									{
										charges = 0;
									}
									setAction( 29 );
									return;
								}
								break;
							}
							if ( GameCanvas.gameState.mode != 5 && ( charges > 0 || cooldown > 0 ) )
							{
								charges--;
								if ( charges < 0 )
								{
									charges = 0;
								}
								setAction( 27 );
								return;
							}
							break;
						}
						if ( GameCanvas.gameState.mode != 5 )
						{
							if ( direction == -1 )
							{
								hop( 0 );
								return;
							}
							hop( 1 );
							return;
						}
						break;
					}
					// Farther away: 30% a hop toward the opponent, then 30% each for a 90-pixel
					// walk in and a forward dash, else special 31.
					if ( GameCanvas.gameState.mode != 5 )
					{
						if ( ImageLoader.randomInt( 0, 100 ) < 30 )
						{
							if ( direction == -1 )
							{
								hop( 0 );
								return;
							}
							hop( 1 );
							return;
						}
					}
					if ( ImageLoader.randomInt( 0, 100 ) < 30 )
					{
						if ( GameCanvas.gameState.mode != 5 )
						{
							startWalk( 92160 );
							return;
						}
						break;
					}
					if ( ImageLoader.randomInt( 0, 100 ) < 30 )
					{
						if ( GameCanvas.gameState.mode != 5 )
						{
							setAction( 25 );
							return;
						}
						break;
					}
					if ( GameCanvas.gameState.mode != 5 && ( charges > 0 || cooldown > 0 ) )
					{
						charges--;
						if ( charges < 0 )
						{
							charges = 0;
						}
						setAction( 31 );
						return;
					}
				}
				break;
			case 1:
				if ( GameCanvas.gameState.mode != 5 )
				{
					airHits = 0;
					getOpponent().hitCounter = 0;
					maxHealth = health;
					faceTarget();
					if ( getOpponent().isBusy() && isHoldingBack() )
					{
						setAction( 14 );
						return;
					}
					if ( rollChance() && getOpponent().isBusy() && ImageLoader.randomInt( 0, 100 ) < 30 )
					{
						setAction( 14 );
						return;
					}
					if ( isWalkDone() )
					{
						setAction( 0 );
						return;
					}
				}
				break;
			case 2:
				if ( GameCanvas.gameState.mode != 5 )
				{
					getOpponent().hitCounter = 0;
					airHits = 0;
					maxHealth = health;
					faceTarget();
					if ( animFinished )
					{
						setAction( 0 );
					}
					if ( checkHits() )
					{
						setChainOpen( true );
						return;
					}
				}
				break;
			case 3:
				if ( GameCanvas.gameState.mode != 5 )
				{
					faceTarget();
					// AI chains need no key: each hit flows into the next (3 to 4 to 5 to idle)
					// when its animation ends, and a hit reported by checkHits in the same frame
					// opens the chain window.
					if ( animFinished )
					{
						setAction( 4 );
					}
					if ( checkHits() )
					{
						setChainOpen( true );
						return;
					}
				}
				break;
			case 4:
				if ( GameCanvas.gameState.mode != 5 )
				{
					faceTarget();
					if ( animFinished )
					{
						setAction( 5 );
					}
					if ( checkHits() )
					{
						setChainOpen( true );
						return;
					}
				}
				break;
			case 5:
				if ( GameCanvas.gameState.mode != 5 )
				{
					faceTarget();
					if ( animFinished )
					{
						setAction( 0 );
					}
					if ( checkHits() )
					{
						setChainOpen( true );
						return;
					}
				}
				break;
			case 6:
				return;
			case 7:
				if ( GameCanvas.gameState.mode != 5 )
				{
					checkHits();
					// collided is cleared on these eight ticks, as the multi-hit specials below
					// clear it every frame or every other frame.
					if ( this.ticks == 1 || this.ticks == 3 || this.ticks == 5 || this.ticks == 7 || this.ticks == 9
						|| this.ticks == 10 || this.ticks == 12 || this.ticks == 14 )
					{
						collided = false;
					}
					if ( animFinished )
					{
						setAction( 0 );
						return;
					}
				}
				break;
			case 8:
				if ( GameCanvas.gameState.mode != 5 )
				{
					// Half the time the hop turns into an air attack on tick 5.
					if ( this.ticks == 5 && ImageLoader.randomInt( 0, 100 ) < 50 )
					{
						setAction( 9 );
					}
					if ( landed && velY >= 0 )
					{
						setAction( 0 );
						return;
					}
				}
				break;
			case 9:
				if ( GameCanvas.gameState.mode != 5 )
				{
					checkHits();
					if ( landed && velY >= 0 )
					{
						setAction( 0 );
						spawnDust();
						return;
					}
				}
				break;
			case 10:
				return;
			case 11:
				if ( GameCanvas.gameState.mode != 5 )
				{
					checkHits();
					if ( animFinished )
					{
						Fighter2 opponent = getOpponent();
						// The grab catches an opponent within 80 pixels (81920 units) who is
						// landed, not already knocked down and past its extraCounter; it is placed
						// 20 pixels in front and moved into the 240-pixel-wide view. Example: view
						// left 100 and width 40 give a leftmost target of (100 + 20) << 10.
						if ( Math.abs( posX - opponent.posX ) < 81920 && opponent.landed && !opponent.wasHit
							&& opponent.extraCounter <= 0 )
						{
							target = opponent;
							target.setAction( 23 );
							target.posX = posX + ( direction != 1 ? -20480 : 20480 );
							// Keep the grabbed fighter inside the visible area
							if ( (target.posX >> 10) - (width >> 1) < Camera.viewport.getLeftX() )
							{
								target.posX = Camera.viewport.getLeftX() + (width >> 1) << 10;
							}
							if ( (target.posX >> 10) + (width >> 1) > Camera.viewport.getLeftX() + 240 )
							{
								target.posX = Camera.viewport.getLeftX() + 240 - (width >> 1) << 10;
							}
							target.resetMotion();
						}
						else
						{
							target = null;
						}
						// Action 12 follows whether or not anyone was caught.
						setAction( 12 );
					}
				}
				break;
			case 12:
				if ( GameCanvas.gameState.mode != 5 )
				{
					checkHits();
					return;
				}
				break;
			case 14:
				if ( GameCanvas.gameState.mode != 5 )
				{
					faceTarget();
					waitCount++;
					// The guard drops after more than 7 frames, once the opponent is neither busy
					// nor has summons out.
					if ( waitCount > 7 && !getOpponent().isBusy() && getOpponent().activeSummons <= 0
						&& !getOpponent().isBusy() )
					{
						setAction( 0 );
						return;
					}
				}
				break;
			case 15:
				if ( this.staggerTicks-- < 0 )
				{
					setAction( 0 );
					return;
				}
				break;
			case 16:
				holdTicks++;
				if ( holdTicks > 30 )
				{
					setAction( 0 );
					return;
				}
				break;
			case 17:
				if ( velY >= 0 && landed )
				{
					velX = 0;
					setAction( 19 );
					spawnDust();
					return;
				}
				break;
			case 18:
				if ( landed )
				{
					// The first landing after a launch bounces with half the horizontal speed. The
					// second landing knocks the fighter down. wasHit keeps it from being thrown
					// meanwhile.
					velX >>= 1;
					velY = -12000;
					if ( pendingSpawn )
					{
						Actor spark = ResourcePool.fetchFromPool( 10 );
						spark.posX = posX;
						spark.posY = posY;
						pendingSpawn = false;
					}
					setAction( 17 );
					wasHit = true;
					getOpponent().hitCounter = 0;
					airHits = 0;
					maxHealth = health;
					return;
				}
				break;
			case 19:
				if ( delayTimer > 0 )
				{
					delayTimer--;
					return;
				}
				// At 0 health the fighter stays down in action 19.
				if ( health > 0 )
				{
					extraCounter = 3;
					setAction( 20 );
					return;
				}
				break;
			case 20:
				if ( animFinished )
				{
					// Rage above 10000 sends the rising fighter into action 16 for 31 frames
					// instead of idle.
					if ( rage > 10000 )
					{
						wasHit = false;
						extraCounter = 3;
						setAction( 16 );
						return;
					}
					wasHit = false;
					extraCounter = 3;
					setAction( 0 );
					return;
				}
				break;
			case 23:
				// A grabbed fighter is released as soon as the grabber leaves action 12.
				if ( GameCanvas.gameState.mode != 5 && getOpponent().actionId != 12 )
				{
					setAction( 0 );
					return;
				}
				break;
			case 25:
				// stateStep is compared before it counts up, so the dash ends on its 7th update,
				// landing to idle or falling as a hop with velX 0.
				if ( GameCanvas.gameState.mode != 5 && stateStep++ > 5 )
				{
					if ( landed )
					{
						setAction( 0 );
						return;
					}
					velX = 0;
					setAction( 8 );
					return;
				}
				break;
			case 26:
				if ( GameCanvas.gameState.mode != 5 && stateStep++ > 5 )
				{
					if ( landed )
					{
						setAction( 0 );
						return;
					}
					velX = 0;
					setAction( 8 );
					return;
				}
				break;
			case 27:
				if ( GameCanvas.gameState.mode != 5 && animFinished )
				{
					setAction( 28 );
					return;
				}
				break;
			case 28:
				if ( GameCanvas.gameState.mode != 5 )
				{
					checkHits();
					switch ( typeId )
					{
						case 28:
							performSequence28();
							break states;
						case 29:
							performSequence29();
							break states;
						case 30:
							performSequence30();
							break states;
						case 31:
							performSequence31();
							break states;
						case 32:
							performSequence32();
							break states;
						case 33:
							performSequence33();
							break;
						default:
							break;
					}
					return;
				}
				break;
			case 29:
				// True on the second update, when the old stateStep is 1.
				if ( GameCanvas.gameState.mode != 5 && stateStep++ == 1 )
				{
					setAction( 30 );
					return;
				}
				break;
			case 30:
				if ( GameCanvas.gameState.mode != 5 )
				{
					switch ( typeId )
					{
						case 28:
							performSpecial28();
							break states;
						case 29:
							performSpecial29();
							break states;
						case 30:
							performSpecial30();
							break states;
						case 31:
							// Type 31's special has no helper: it ends on its 10th update while
							// the ghosts from setAction fly on.
							if ( stateStep++ > 8 )
							{
								setAction( 0 );
								break states;
							}
							break;
						case 32:
							performSpecial32();
							break states;
						case 33:
							performSpecial33();
							break;
						default:
							break;
					}
					return;
				}
				break;
			case 31:
				if ( GameCanvas.gameState.mode != 5 && animFinished )
				{
					setAction( 32 );
					return;
				}
				break;
			case 32:
				if ( GameCanvas.gameState.mode != 5 )
				{
					switch ( typeId )
					{
						case 28:
						{
							if ( animFinished )
							{
								setAction( 0 );
								break states;
							}
							// A shot every third tick, about 29 pixels ahead and 39 pixels up,
							// lowered by 10000 on even ticks and raised on odd ones: ticks 0, 6
							// and 12 go low, 3 and 9 high.
							short frame = this.ticks;
							if ( frame % 3 == 0 )
							{
								spawnShot( posX + ( direction == 1 ? 30000 : -30000 ),
									posY - 40000 + ( frame % 2 == 0 ? 10000 : -10000 ) );
							}
							break states;
						}
						case 29:
						{
							if ( animFinished )
							{
								setAction( 0 );
								break states;
							}
							short frame = this.ticks;
							if ( frame % 1 == 0 )
							{
								// frame % 1 is 0 for every tick, so a pillar appears each tick,
								// 20000 units farther out per tick, e.g. 60000 ahead on tick 3.
								spawnPillar( posX + ( direction == 1 ? frame * 20000 : -frame * 20000 ), posY, direction );
							}
							break states;
						}
						case 30:
						{
							if ( stateStep++ > 5 )
							{
								setAction( 0 );
								break states;
							}
							short frame = this.ticks;
							// Only ticks 2 and 5 spawn, each a row of five flames from 30000 to
							// 150000 units ahead; the action ends on its 7th update.
							if ( frame != 2 && frame != 5 )
							{
								break states;
							}
							for ( int i = 0; i < 5; i++ )
							{
								spawnFlame( posX + ( direction == 1 ? i * 30000 + 30000 : -i * 30000 - 30000 ), posY, direction );
							}
							break states;
						}
						case 31:
							if ( stateStep++ > 16 )
							{
								setAction( 0 );
								break states;
							}
							// stateStep has already counted up here, so orbs come at 3, 6, 9, 12
							// and 15 with lifetimes 10, 7, 4, 1 and -2; the action ends on its
							// 18th update.
							if ( stateStep % 3 == 0 )
							{
								spawnOrb( posX + ( direction == 1 ? 15000 : -15000 ), posY - 15000, 13 - stateStep );
								break states;
							}
							break;
						case 32:
							// One wave on the first update only; the action ends on its 11th.
							if ( stateStep++ == 0 )
							{
								spawnWave( posX + ( direction == 1 ? 30000 : -30000 ), posY - 40000 );
							}
							if ( stateStep > 10 )
							{
								setAction( 0 );
								break states;
							}
							break;
						case 33:
							// Beams at every third step for up to 21 steps, each at a random
							// multiple of 13000 units above or below a point 40000 above the feet.
							if ( stateStep++ > 20 )
							{
								setAction( 0 );
								break states;
							}
							if ( stateStep % 3 == 0 )
							{
								spawnBeam( posX + ( direction == 1 ? 30000 : -30000 ), posY - 40000 + ImageLoader.randomInt( -3, 3 ) * 13000 );
							}
							break;
						default:
							break;
					}
					return;
				}
				break;
			case 33:
				if ( GameCanvas.gameState.mode != 5 )
				{
					checkHits();
					if ( animFinished )
					{
						// The super ends in idle on the ground or as a falling hop in the air.
						if ( landed )
						{
							setAction( 0 );
							return;
						}
						setAction( 8 );
						return;
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Same transitions as the AI path, without mode-5 checks or chosen moves, except that chain
	 * hits return to idle so the next hit needs a key press, and hops never turn into air attacks
	 * here and land with dust.
	 */
	private void updatePlayerActions()
	{
		updateDecoy();
		states: switch ( actionId )
		{
			case 0:
				getOpponent().hitCounter = 0;
				airHits = 0;
				maxHealth = health;
				faceTarget();
				return;
			case 1:
				getOpponent().hitCounter = 0;
				airHits = 0;
				maxHealth = health;
				faceTarget();
				// The player's walk turns into a guard when the opponent is busy and the back key
				// is held.
				if ( getOpponent().isBusy() && isHoldingBack() )
				{
					setAction( 14 );
					return;
				}
				break;
			case 2:
				getOpponent().hitCounter = 0;
				airHits = 0;
				maxHealth = health;
				faceTarget();
				if ( animFinished )
				{
					setAction( 0 );
				}
				if ( checkHits() )
				{
					setChainOpen( true );
					return;
				}
				break;
			case 3:
				faceTarget();
				// Unlike the AI chain, a finished hit returns to idle; the window opened by
				// checkHits carries the next press into the following hit.
				if ( animFinished )
				{
					setAction( 0 );
				}
				if ( checkHits() )
				{
					setChainOpen( true );
					return;
				}
				break;
			case 4:
				faceTarget();
				if ( animFinished )
				{
					setAction( 0 );
				}
				if ( checkHits() )
				{
					setChainOpen( true );
					return;
				}
				break;
			case 5:
				faceTarget();
				if ( animFinished )
				{
					setAction( 0 );
				}
				if ( checkHits() )
				{
					setChainOpen( true );
					return;
				}
				break;
			case 6:
				return;
			case 7:
			{
				checkHits();
				if ( this.ticks == 1 || this.ticks == 3 || this.ticks == 5 || this.ticks == 7 || this.ticks == 9
					|| this.ticks == 10 || this.ticks == 12 || this.ticks == 14 )
				{
					collided = false;
				}
				if ( animFinished )
				{
					setAction( 0 );
					return;
				}
				break;
			}
			case 8:
				if ( landed && velY >= 0 )
				{
					setAction( 0 );
					spawnDust();
					return;
				}
				break;
			case 9:
			{
				checkHits();
				if ( landed && velY >= 0 )
				{
					setAction( 0 );
					spawnDust();
					return;
				}
				break;
			}
			case 10:
				return;
			case 11:
				if ( animFinished )
				{
					// Same grab rule as the AI path: 80 pixels, landed, not knocked down,
					// extraCounter spent.
					Fighter2 opponent = getOpponent();
					if ( Math.abs( posX - opponent.posX ) < 81920 && opponent.landed && !opponent.wasHit
						&& opponent.extraCounter <= 0 )
					{
						target = opponent;
						target.setAction( 23 );
						target.posX = posX + ( direction != 1 ? -20480 : 20480 );
						// Keep the grabbed fighter inside the visible area
						if ( (target.posX >> 10) - (width >> 1) < Camera.viewport.getLeftX() )
						{
							target.posX = Camera.viewport.getLeftX() + (width >> 1) << 10;
						}
						if ( (target.posX >> 10) + (width >> 1) > Camera.viewport.getLeftX() + 240 )
						{
							target.posX = Camera.viewport.getLeftX() + 240 - (width >> 1) << 10;
						}
						target.resetMotion();
					}
					else
					{
						target = null;
					}
					setAction( 12 );
				}
				break;
			case 12:
			{
				checkHits();
				return;
			}
			case 14:
				faceTarget();
				waitCount++;
				if ( waitCount > 7 && !getOpponent().isBusy() && getOpponent().activeSummons <= 0
					&& !getOpponent().isBusy() )
				{
					setAction( 0 );
					return;
				}
				break;
			case 15:
				if ( this.staggerTicks-- < 0 )
				{
					setAction( 0 );
					return;
				}
				break;
			case 16:
				holdTicks++;
				if ( holdTicks > 30 )
				{
					setAction( 0 );
					return;
				}
				break;
			case 17:
				if ( velY >= 0 && landed )
				{
					velX = 0;
					setAction( 19 );
					spawnDust();
					return;
				}
				break;
			case 18:
				if ( landed )
				{
					// Same bounce as the AI path: half the horizontal speed and 12000 upward.
					velX >>= 1;
					velY = -12000;
					if ( pendingSpawn )
					{
						Actor spark = ResourcePool.fetchFromPool( 10 );
						spark.posX = posX;
						spark.posY = posY;
						pendingSpawn = false;
					}
					setAction( 17 );
					wasHit = true;
					getOpponent().hitCounter = 0;
					airHits = 0;
					maxHealth = health;
					return;
				}
				break;
			case 19:
				if ( delayTimer > 0 )
				{
					delayTimer--;
					return;
				}
				if ( health > 0 )
				{
					extraCounter = 3;
					setAction( 20 );
					return;
				}
				break;
			case 20:
				if ( animFinished )
				{
					if ( rage > 10000 )
					{
						wasHit = false;
						extraCounter = 3;
						setAction( 16 );
						return;
					}
					wasHit = false;
					extraCounter = 3;
					setAction( 0 );
					return;
				}
				break;
			case 23:
				if ( getOpponent().actionId != 12 )
				{
					setAction( 0 );
					return;
				}
				break;
			case 25:
				// Dashes end on their 7th update here too.
				if ( stateStep++ > 5 )
				{
					if ( landed )
					{
						setAction( 0 );
						return;
					}
					velX = 0;
					setAction( 8 );
					return;
				}
				break;
			case 26:
				if ( stateStep++ > 5 )
				{
					if ( landed )
					{
						setAction( 0 );
						return;
					}
					velX = 0;
					setAction( 8 );
					return;
				}
				break;
			case 27:
				if ( animFinished )
				{
					setAction( 28 );
					return;
				}
				break;
			case 28:
			{
				checkHits();
				switch ( typeId )
				{
					case 28:
						performSequence28();
						break states;
					case 29:
						performSequence29();
						break states;
					case 30:
						performSequence30();
						break states;
					case 31:
						performSequence31();
						break states;
					case 32:
						performSequence32();
						break states;
					case 33:
						performSequence33();
						break;
					default:
						break;
				}
				return;
			}
			case 29:
				if ( stateStep++ == 1 )
				{
					setAction( 30 );
					return;
				}
				break;
			case 30:
				switch ( typeId )
				{
					case 28:
						performSpecial28();
						break states;
					case 29:
						performSpecial29();
						break states;
					case 30:
						performSpecial30();
						break states;
					case 31:
						if ( stateStep++ > 8 )
						{
							setAction( 0 );
							break states;
						}
						break;
					case 32:
						performSpecial32();
						break states;
					case 33:
						performSpecial33();
						break;
					default:
						break;
				}
				return;
			case 31:
				if ( animFinished )
				{
					setAction( 32 );
					return;
				}
				break;
			case 32:
				switch ( typeId )
				{
					case 28:
					{
						if ( animFinished )
						{
							setAction( 0 );
							break states;
						}
						short frame = this.ticks;
						// Same projectile timing per type as the AI path.
						if ( frame % 3 == 0 )
						{
							spawnShot( posX + ( direction == 1 ? 30000 : -30000 ),
								posY - 40000 + ( frame % 2 == 0 ? 10000 : -10000 ) );
						}
						break states;
					}
					case 29:
					{
						if ( animFinished )
						{
							setAction( 0 );
							break states;
						}
						short frame = this.ticks;
						if ( frame % 1 == 0 )
						{
							spawnPillar( posX + ( direction == 1 ? frame * 20000 : -frame * 20000 ), posY, direction );
						}
						break states;
					}
					case 30:
					{
						if ( stateStep++ > 5 )
						{
							setAction( 0 );
							break states;
						}
						short frame = this.ticks;
						if ( frame != 2 && frame != 5 )
						{
							break states;
						}
						for ( int i = 0; i < 5; i++ )
						{
							spawnFlame( posX + ( direction == 1 ? i * 30000 + 30000 : -i * 30000 - 30000 ), posY, direction );
						}
						break states;
					}
					case 31:
						if ( stateStep++ > 16 )
						{
							setAction( 0 );
							break states;
						}
						if ( stateStep % 3 == 0 )
						{
							spawnOrb( posX + ( direction == 1 ? 15000 : -15000 ), posY - 15000, 13 - stateStep );
							break states;
						}
						break;
					case 32:
						if ( stateStep++ == 0 )
						{
							spawnWave( posX + ( direction == 1 ? 30000 : -30000 ), posY - 40000 );
						}
						if ( stateStep > 10 )
						{
							setAction( 0 );
							break states;
						}
						break;
					case 33:
						if ( stateStep++ > 20 )
						{
							setAction( 0 );
							break states;
						}
						if ( stateStep % 3 == 0 )
						{
							spawnBeam( posX + ( direction == 1 ? 30000 : -30000 ), posY - 40000 + ImageLoader.randomInt( -3, 3 ) * 13000 );
						}
						break;
					default:
						break;
				}
				return;
			case 33:
			{
				checkHits();
				if ( animFinished )
				{
					if ( landed )
					{
						setAction( 0 );
						return;
					}
					setAction( 8 );
					return;
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Special 28's combo: each time an animation ends the next segment starts (27, 29, 28, 26, 27,
	 * then 26 with flags 826), and the seventh ending returns to idle.
	 */
	private void performSequence28()
	{
		if ( animFinished )
		{
			switch ( stateStep )
			{
				case 0:
					setState( 27, true, false );
					stateStep++;
					return;
				case 1:
					setState( 29, true, false );
					stateStep++;
					return;
				case 2:
					setState( 28, true, false );
					stateStep++;
					return;
				case 3:
					setState( 26, true, false );
					stateStep++;
					return;
				case 4:
					setState( 27, true, false );
					stateStep++;
					return;
				case 5:
					setFlags( 826 );
					setState( 26, true, false );
					stateStep++;
					return;
				case 6:
					setAction( 0 );
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Seven segments; the last uses flags 826 and drops a pillar about 7 pixels (7000 units)
	 * ahead, and the eighth ending returns to idle.
	 */
	private void performSequence29()
	{
		if ( animFinished )
		{
			switch ( stateStep )
			{
				case 0:
					setState( 26, true, false );
					stateStep++;
					return;
				case 1:
					setState( 27, true, false );
					stateStep++;
					return;
				case 2:
					setState( 28, true, false );
					stateStep++;
					return;
				case 3:
					setState( 27, true, false );
					stateStep++;
					return;
				case 4:
					setState( 29, true, false );
					stateStep++;
					return;
				case 5:
					setState( 27, true, false );
					stateStep++;
					return;
				case 6:
					setFlags( 826 );
					setState( 30, true, false );
					spawnPillar( posX + ( direction == -1 ? -7000 : 7000 ), posY, direction );
					stateStep++;
					return;
				case 7:
					setAction( 0 );
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Four segments, the last with flags 826, then idle.
	 */
	private void performSequence30()
	{
		if ( animFinished )
		{
			switch ( stateStep )
			{
				case 0:
					setState( 26, true, false );
					stateStep++;
					return;
				case 1:
					setState( 27, true, false );
					stateStep++;
					return;
				case 2:
					setState( 28, true, false );
					stateStep++;
					return;
				case 3:
					setFlags( 826 );
					setState( 29, true, false );
					stateStep++;
					return;
				case 4:
					setAction( 0 );
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Four segments (26, 27, 26, 28), the last with flags 826, then idle.
	 */
	private void performSequence31()
	{
		if ( animFinished )
		{
			switch ( stateStep )
			{
				case 0:
					setState( 26, true, false );
					stateStep++;
					return;
				case 1:
					setState( 27, true, false );
					stateStep++;
					return;
				case 2:
					setState( 26, true, false );
					stateStep++;
					return;
				case 3:
					setFlags( 826 );
					setState( 28, true, false );
					stateStep++;
					return;
				case 4:
					setAction( 0 );
					break;
				default:
					break;
			}
		}
	}

	/**
	 * The last segment leaps forward (velY -20000, velX 10240) with flags 826, and while stateStep
	 * is 4 collided is cleared every frame until the animation ends, landing to idle or falling as
	 * a hop.
	 */
	private void performSequence32()
	{
		if ( stateStep == 4 )
		{
			collided = false;
		}
		if ( animFinished )
		{
			switch ( stateStep )
			{
				case 0:
					setState( 27, true, false );
					stateStep++;
					return;
				case 1:
					setState( 26, true, false );
					stateStep++;
					return;
				case 2:
					setState( 27, true, false );
					stateStep++;
					return;
				case 3:
					velY = -20000;
					velX = ( direction == -1 ) ? -10240 : 10240;
					setFlags( 826 );
					setState( 28, true, false );
					stateStep++;
					return;
				case 4:
					if ( landed )
					{
						setAction( 0 );
						return;
					}
					setAction( 8 );
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Segment 2 stops the fighter and sets stateStep to 4 directly, so the final segment clears
	 * collided every frame until its animation ends in idle or a falling hop.
	 */
	private void performSequence33()
	{
		if ( stateStep == 4 )
		{
			collided = false;
		}
		if ( animFinished )
		{
			switch ( stateStep )
			{
				case 0:
					setState( 26, true, false );
					stateStep++;
					break;
				case 1:
					setState( 27, true, false );
					stateStep++;
					break;
				case 2:
					velX = 0;
					setFlags( 828 );
					setState( 28, true, false );
					stateStep = 4;
					break;
				case 3:
					if ( animFinished )
					{
						setFlags( 892 );
						setState( 28, true, false );
						stateStep++;
					}
					break;
				case 4:
					if ( animFinished )
					{
						if ( landed )
						{
							setAction( 0 );
							break;
						}
						setAction( 8 );
					}
					break;
				default:
					break;
			}
		}
		if ( stateStep == 3 || stateStep == 4 )
		{
			collided = false;
		}
	}

	/**
	 * Rises at -18000 and holds 6 animation loops, then floats at gravity 0. The last segment resets
	 * collided every frame until it ends in a hop.
	 */
	private void performSpecial28()
	{
		checkHits();
		switch ( stateStep )
		{
			case 0:
				if ( animFinished )
				{
					setState( 32, true, false );
					stateStep++;
					subStep = 0;
					velY = -18000;
					setFlags( 828 );
					return;
				}
				break;
			case 1:
				if ( animFinished )
				{
					subStep++;
					if ( subStep > 5 )
					{
						stateStep++;
						subStep = 0;
						setState( 33, true, false );
						gravity = 0;
						velY = 0;
						setFlags( 825 );
						return;
					}
				}
				break;
			case 2:
				if ( animFinished )
				{
					// setAction(8) also restores gravity 3000, which the float had turned off.
					setAction( 8 );
					stateStep++;
					gravity = 3000;
					return;
				}
				subStep++;
				collided = false;
				break;
			default:
				break;
		}
	}

	/**
	 * A hit lands either as a trade of blows when the opponent is clashing, or starts a hold: the
	 * screen fades out, stanceMode becomes 2, bursts hit on even frames for 34 frames, and a final
	 * onHit ends it.
	 */
	private void performSpecial29()
	{
		switch ( stateStep )
		{
			case 0:
				// Against a guarding opponent (action 14) the hold does not start.
				if ( checkHits() && getOpponent().actionId != 14 )
				{
					if ( getOpponent().clashing )
					{
						getOpponent().onHit( this );
						onHit( getOpponent() );
						return;
					}
					GameCanvas.gameState.clearFade();
					GameCanvas.gameState.fadeOut( 0 );
					Fighter.stanceMode = 2;
					stateStep++;
					subStep = 0;
					velX = 0;
					return;
				}
				if ( animFinished )
				{
					setAction( 0 );
					return;
				}
				break;
			case 1:
				subStep++;
				if ( subStep < 35 )
				{
					// Bursts come on even subStep values 2 to 34, 17 in all, each within 40 pixels
					// of the hit centre, and their damage comes straight off the opponent's health
					// without onHit.
					if ( subStep < 40 && subStep % 2 == 0 )
					{
						int burstX = GameCanvas.hitCenterX + ImageLoader.randomInt( -40, 40 ) << 10;
						int burstY = GameCanvas.hitCenterY + ImageLoader.randomInt( -40, 40 ) << 10;
						Actor burst = ResourcePool.fetchFromPool( 35 );
						burst.posX = burstX;
						burst.posY = burstY;
						// incrementHits runs before getDamage, so any change it makes to the hit
						// count already scales this burst.
						incrementHits();
						getOpponent().health -= getDamage();
						return;
					}
					break;
				}
				// At subStep 35 the hold ends: normal stance and a 20-frame fade-in return, the
				// combo count restarts, and onHit delivers the last blow with wasHit set on the
				// opponent.
				stateStep++;
				Fighter.stanceMode = 1;
				GameCanvas.gameState.clearFade();
				GameCanvas.gameState.fadeIn( 20 );
				subStep = 0;
				setState( 33, true, false );
				getOpponent().wasHit = true;
				hitCounter = 0;
				getOpponent().airHits = 0;
				getOpponent().maxHealth = getOpponent().health;
				getOpponent().onHit( this );
				return;
			case 2:
				// Idle follows on the 11th frame of the recovery.
				subStep++;
				if ( subStep > 10 )
				{
					setAction( 0 );
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Clears collided every frame and ends on the 19th update.
	 */
	private void performSpecial30()
	{
		checkHits();
		collided = false;
		if ( stateStep++ > 17 )
		{
			setAction( 0 );
		}
	}

	/**
	 * A 52-update spin: the player steers with the direction keys (no key keeps the last speed),
	 * the AI drifts toward the opponent at 5120, and collided is cleared on even steps.
	 */
	private void performSpecial32()
	{
		checkHits();
		GameCanvas canvas = GameCanvas.getInstance();
		if ( playerControlled )
		{
			if ( canvas.keysDown[ 2 ] != 0 )
			{
				velX = -5120;
			}
			else if ( canvas.keysDown[ 3 ] != 0 )
			{
				velX = 5120;
			}
		}
		else if ( posX > getOpponent().posX )
		{
			velX = -5120;
		}
		else
		{
			velX = 5120;
		}
		if ( stateStep % 2 == 0 )
		{
			collided = false;
		}
		if ( stateStep++ > 50 )
		{
			setAction( 0 );
		}
	}

	/**
	 * The first update sets state 30; the fighter then waits 7 updates (looping state 0 if the
	 * animation ends), leaps at 8000 forward and 20000 up, and after 12 more updates clearing
	 * collided lands to idle or falls as a hop.
	 */
	private void performSpecial33()
	{
		checkHits();
		switch ( stateStep )
		{
			case 0:
				setState( 30, true, false );
				stateStep++;
				subStep = 0;
				setFlags( 892 );
				return;
			case 1:
				if ( animFinished )
				{
					setState( 0, true, true );
				}
				if ( subStep++ > 5 )
				{
					velX = ( direction == -1 ) ? -8000 : 8000;
					velY = -20000;
					setState( 31, true, true );
					stateStep++;
					subStep = 0;
					setFlags( 828 );
					return;
				}
				break;
			case 2:
				collided = false;
				if ( subStep++ > 10 )
				{
					if ( landed )
					{
						setAction( 0 );
						return;
					}
					setAction( 8 );
				}
				break;
			default:
				break;
		}
	}

	/* Walk while the direction keys are held. */
	private void updateWalk()
	{
		GameCanvas canvas = GameCanvas.getInstance();
		if ( canvas.keysDown[ 2 ] != 0 )
		{
			// Only idle starts a walk, at 5120 units (5 pixels) a frame; while walking, the held
			// key keeps the current speed, and the left slot (2) wins when both are held.
			if ( actionId != 1 )
			{
				if ( actionId == 0 )
				{
					velX = -5120;
					setAction( 1 );
					return;
				}
				if ( actionId == 1 )
				{
					velX = -5120;
					setAction( 1 );
					return;
				}
			}
		}
		else if ( canvas.keysDown[ 3 ] != 0 )
		{
			if ( actionId != 1 )
			{
				if ( actionId == 0 )
				{
					velX = 5120;
					setAction( 1 );
					return;
				}
				if ( actionId == 1 )
				{
					velX = 5120;
					setAction( 1 );
					return;
				}
			}
		}
		else if ( actionId == 1 )
		{
			// Releasing both keys during a walk returns to idle.
			setAction( 0 );
		}
	}

	private void faceTarget()
	{
		// At equal posX the fighter faces -1.
		if ( posX < getOpponent().posX )
		{
			setFacing( 1 );
			return;
		}
		setFacing( -1 );
	}

	/* Push this fighter and the other apart, up to what the room to the wall allows. */
	private void pushApart( Fighter other )
	{
		// The push direction follows the other fighter's facing: facing -1 moves this fighter
		// toward negative X and the other toward positive X.
		if ( other.direction == -1 )
		{
			int room = distanceToEdge( true );
			// Room under 5 counts as none, so space is 0 or at least 5 and the 3-pixel push goes
			// wholly to one fighter: with space 0 own is 0 and the other moves 3 pixels; with
			// space 7 this fighter moves 3 and the other stays.
			int space = room >= 5 ? room : 0;
			int own = 3 < space ? 3 : space;
			int rest = 3 - space;
			int pushed = rest > 0 ? rest : 0;
			applyKnockback( -own << 10, 0, -2048, 0 );
			if ( pushed > 0 )
			{
				other.applyKnockback( pushed << 10, 0, 2048, 0 );
			}
			return;
		}
		int room = distanceToEdge( false );
		int space = room >= 5 ? room : 0;
		int own = 3 < space ? 3 : space;
		int rest = 3 - space;
		int pushed = rest > 0 ? rest : 0;
		applyKnockback( own << 10, 0, 2048, 0 );
		if ( pushed > 0 )
		{
			other.applyKnockback( -pushed << 10, 0, -2048, 0 );
		}
	}

	/**
	 * Sets the flight velocity before entering action 18, whose per-frame code bounces on the
	 * first landing.
	 */
	private void launch( int speedX, int speedY )
	{
		velX = speedX;
		velY = speedY;
		setAction( 18 );
	}

	/**
	 * Guarded hit: a spark at the hit centre, a push apart, sound 0, and re-entering action 14,
	 * which restarts waitCount.
	 */
	private void blockHit( Fighter attacker )
	{
		Actor spark = ResourcePool.fetchFromPool( 10 );
		spark.posX = GameCanvas.hitCenterX << 10;
		spark.posY = GameCanvas.hitCenterY << 10;
		pushApart( attacker );
		GameCanvas.playSound( 0 );
		setAction( 14 );
	}

	public final void release()
	{
	}

	public final void onHit( Fighter attacker )
	{
		// Dashes and specials can leave gravity off, so each hit turns it back on.
		gravity = 3000;
		if ( landed )
		{
			velX = 0;
		}
		// While guarding, every hit costs 500 energy; the 20th from full breaks the guard, any
		// other is blocked.
		if ( actionId == 14 )
		{
			drainEnergy();
			if ( isEnergyDepleted() )
			{
				// Guard broken
				resetEnergy();
				// Guard break: energy refills, the fighter staggers (action 15), and a spark, the
				// pooled type-51 sprite and effect 4 mark it.
				setAction( 15 );
				wobbleTimer = 6;
				addCharge( 4 );
				// actionType 1 is a fighter and actionType 2 is an effect sprite, whose charge goes to its
				// owner. Breaking a guard gives 4 to both sides.
				if ( attacker.actionType == 1 )
				{
					((Fighter2) attacker).addCharge( 4 );
				}
				else if ( attacker.actionType == 2 )
				{
					((EffectSprite) attacker).owner.addCharge( 4 );
				}
				Actor spark = ResourcePool.fetchFromPool( 10 );
				spark.posX = GameCanvas.hitCenterX << 10;
				spark.posY = GameCanvas.hitCenterY << 10;
				Fighter breaker = ResourcePool.fetchFromPool( 51 );
				breaker.posX = posX;
				breaker.posY = posY;
				breaker.setFacing( direction );
				pushApart( attacker );
				GameCanvas.playSound( 5 );
				GameCanvas.gameState.playEffect( 4, 255 );
				return;
			}
			blockHit( attacker );
			// A blocked hit gives the defender 4 and the attacker's side 2 toward charges.
			addCharge( 4 );
			if ( attacker.actionType == 1 )
			{
				((Fighter2) attacker).addCharge( 2 );
			}
			else if ( attacker.actionType == 2 )
			{
				((EffectSprite) attacker).owner.addCharge( 2 );
			}
			wobbleTimer = 4;
			return;
		}
		// Rage grows only while it is in 0..99999; the -1 set by action 16 blocks it.
		if ( rage < 100000 && rage >= 0 )
		{
			rage += 700;
		}
		// A fighter attacking outside actions 28 and 30 earns 15, effect sprites earn nothing
		// here, and the defender earns 10. Example: a defender at 95 reaches 105 and gains a
		// charge.
		if ( attacker.actionType == 1 && attacker.actionId != 28 && attacker.actionId != 30 )
		{
			((Fighter2) attacker).addCharge( 15 );
		}
		addCharge( 10 );
		health -= attacker.getDamage();
		// At 0, maxHealth is also set to 0 so the shown bar drains fully.
		if ( health < 0 )
		{
			health = 0;
			maxHealth = health;
		}
		// Knockout runs only while koShown is false and continuesLeft is above 0; otherwise a hit
		// at 0 health takes the normal path below.
		if ( health == 0 && !GameCanvas.gameState.koShown && ImageLoader.continuesLeft() > 0 )
		{
			// Knockout
			GameCanvas.gameState.koShown = true;
			// Hits by owned effect types are credited to their owner.
			if ( EffectSprite.isOwnedType( attacker.typeId ) )
			{
				((EffectSprite) attacker).owner.incrementHits();
			}
			else
			{
				attacker.incrementHits();
			}
			Actor spark = ResourcePool.fetchFromPool( 10 );
			spark.posX = GameCanvas.hitCenterX << 10;
			spark.posY = GameCanvas.hitCenterY << 10;
			ResourcePool.fetchFromPool( 52 );
			GameCanvas.playSound( 2 );
			GameCanvas.gameState.fadeIn( 30 );
			GameCanvas.gameState.onKnockout();
			ImageLoader.useContinue();
			if ( getOpponent().actionId == 1 )
			{
				getOpponent().setAction( 0 );
			}
			gravity = 3000;
			spawnSideAttacks();
			// Attacks with flag 128 do not launch the knocked-out fighter.
			if ( !attacker.hasFlag( 128 ) )
			{
				launch( attacker.direction != -1 ? 6000 : -6000, landed ? -17000 : -11000 );
			}
			GameCanvas.getInstance().overlay.flash();
			return;
		}
		if ( EffectSprite.isOwnedType( attacker.typeId ) )
		{
			((EffectSprite) attacker).owner.incrementHits();
		}
		else
		{
			attacker.incrementHits();
		}
		wobbleTimer = 4;
		Actor spark = ResourcePool.fetchFromPool( 10 );
		spark.posX = GameCanvas.hitCenterX << 10;
		spark.posY = GameCanvas.hitCenterY << 10;
		// On the ground, flag 1 staggers, flag 2 launches 6000 along the attacker's facing and
		// 17000 up, flag 4 launches straight up at 22000; rage above 10000 then forces the flag-2
		// launch whatever the flags chose.
		if ( landed && health > 0 )
		{
			if ( attacker.hasFlag( 1 ) )
			{
				setAction( 15 );
			}
			else if ( attacker.hasFlag( 2 ) )
			{
				launch( attacker.direction != -1 ? 6000 : -6000, -17000 );
			}
			else if ( attacker.hasFlag( 4 ) )
			{
				launch( 0, -22000 );
			}
			if ( rage > 10000 )
			{
				launch( attacker.direction != -1 ? 6000 : -6000, -17000 );
			}
		}
		else
		{
			// Airborne hits are counted in airHits. Flag 1 or 2 knocks the defender sideways
			// and flag 4 straight up, both with the lower -11000 lift.
			airHits++;
			if ( !attacker.hasFlag( 1 ) && !attacker.hasFlag( 2 ) )
			{
				if ( attacker.hasFlag( 4 ) )
				{
					launch( 0, -11000 );
				}
			}
			else
			{
				launch( attacker.direction != -1 ? 6000 : -6000, -11000 );
			}
		}
		// Flags 256 and 512 add screen flashes, 64 silences the hit, and 1024 picks sound 6 over
		// sound 0.
		if ( attacker.hasFlag( 256 ) )
		{
			GameCanvas.getInstance().overlay.flash();
		}
		if ( attacker.hasFlag( 512 ) )
		{
			GameCanvas.gameState.flashScreen();
		}
		if ( !attacker.hasFlag( 64 ) )
		{
			if ( attacker.hasFlag( 1024 ) )
			{
				GameCanvas.playSound( 6 );
			}
			else
			{
				GameCanvas.playSound( 0 );
			}
		}
		// Clashing is cleared, then set again only when both sides have flag 128: both get flags
		// 826 and their hit counts restart. Flag 128 against a fighter without it replaces any
		// launch above with a 45-frame knockdown.
		attacker.clashing = false;
		clashing = false;
		if ( attacker.hasFlag( 128 ) )
		{
			if ( hasFlag( 128 ) )
			{
				setFlags( 826 );
				attacker.setFlags( 826 );
				attacker.clashing = true;
				clashing = true;
				attacker.hitCounter = 0;
				hitCounter = 0;
			}
			else
			{
				setAction( 19 );
				delayTimer = 45;
				velX = 0;
			}
		}
		if ( hasFlag( 128 ) )
		{
			Fighter.stanceMode = 0;
		}
		// Flag 32 pushes apart, 8 spawns the side sprites, and 16 a burst 50500 units above the
		// feet (500 here plus spawnBurst's 50000).
		if ( attacker.hasFlag( 32 ) )
		{
			pushApart( attacker );
		}
		if ( attacker.hasFlag( 8 ) )
		{
			spawnSideAttacks();
		}
		if ( attacker.hasFlag( 16 ) )
		{
			spawnBurst( posX, posY - 500 );
		}
	}

	/**
	 * Expects the shared array to hold both fighters: returns entry 0 unless that is this fighter,
	 * then entry 1; an empty array gives null.
	 */
	private Fighter2 getOpponent()
	{
		Fighter2[] fighters = GameCanvas.gameState.fighters;
		if ( 0 < fighters.length )
		{
			if ( fighters[ 0 ] != this )
			{
				return fighters[ 0 ];
			}
			return fighters[ 1 ];
		}
		return null;
	}

	/**
	 * Side 0 moves at -6000, side 1 at 6000, and any other side keeps velX; with one hop counted,
	 * a hop to a different side is ignored. Example: after hop(0), hop(1) returns early while
	 * hop(0) hops again.
	 */
	private void hop( int side )
	{
		if ( repeatCount == 1 && this.lastDirection != side )
		{
			return;
		}

		this.lastDirection = side;
		repeatCount++;
		switch ( side )
		{
			case 0:
				velX = -6000;
				break;
			case 1:
				velX = 6000;
				break;
			default:
				break;
		}

		velY = -hopLift;
		landed = false;
		setAction( 8 );
	}

	/**
	 * Busy means any attack or special action, or at least one owned summon still counted; the AI
	 * guards against a busy opponent and keeps guarding until it is not.
	 */
	private boolean isBusy()
	{
		if ( actionId != 2 && actionId != 3 && actionId != 4 && actionId != 5 && actionId != 6 && actionId != 7
			&& actionId != 9 && actionId != 10 && actionId != 12 && actionId != 27 && actionId != 28
			&& actionId != 29 && actionId != 30 && actionId != 31 && actionId != 32 )
		{
			if ( activeSummons > 0 )
			{
				return true;
			}
			return false;
		}
		return true;
	}

	/**
	 * Reads the shared key slots: slot 3 holding 4 counts as back when facing -1, slot 2 holding 3
	 * when facing 1.
	 */
	private boolean isHoldingBack()
	{
		GameCanvas canvas = GameCanvas.getInstance();
		if ( canvas.keysDown[ 3 ] == 4 )
		{
			if ( direction == -1 )
			{
				return true;
			}
			return false;
		}
		if ( canvas.keysDown[ 2 ] == 3 )
		{
			if ( direction == -1 )
			{
				return false;
			}
			return true;
		}
		return false;
	}

	/********** Sprite spawning. ********** **/

	private void spawnSideAttacks()
	{
		Fighter front = ResourcePool.fetchFromPool( 11 );
		Fighter back = ResourcePool.fetchFromPool( 12 );

		if ( front == null )
		{
			return;
		}
		if ( back == null )
		{
			return;
		}

		// Are we facing left or right?
		if ( direction == 1 )
		{
			front.setFacing( -1 );
			front.posX = posX + 10240;
			front.posY = posY - (bodyHeight << 10);

			back.setFacing( 1 );
			back.posX = posX - 20480;
			back.posY = posY - (bodyHeight << 10);
			return;
		}
		front.setFacing( 1 );
		front.posX = posX - 10240;
		front.posY = posY - (bodyHeight << 10);

		back.setFacing( -1 );
		back.posX = posX + 20480;
		back.posY = posY - (bodyHeight << 10);
	}

	/**
	 * The burst is lifted 50000 units, about 49 pixels, above the given y.
	 */
	private static void spawnBurst( int x, int y )
	{
		Actor burst = ResourcePool.fetchFromPool( 35 );
		burst.posX = x;
		burst.posY = y - 50000;
	}

	private void spawnDust()
	{
		Actor dust = ResourcePool.fetchFromPool( 38 );
		dust.posY = posY;
		dust.posX = posX;
	}

	/**
	 * Each owner-setting spawn helper links its sprite to this fighter and counts it in
	 * activeSummons. Shots fly at 14000, orbs at 3000, beams at 40000 and waves at 7000; pillars
	 * and flames get no speed here.
	 */
	private void spawnShot( int x, int y )
	{
		Fighter shot = ResourcePool.fetchFromPool( 37 );
		shot.posY = y;
		shot.posX = x;
		shot.setFacing( direction );
		shot.velX = ( direction == -1 ) ? -14000 : 14000;
		((EffectSprite) shot).owner = this;
		((EffectSprite) shot).owner.activeSummons++;
	}

	/**
	 * lifetime is handed to the orb as given, which for type 31 runs down to -2.
	 */
	private void spawnOrb( int x, int y, int lifetime )
	{
		Fighter orb = ResourcePool.fetchFromPool( 47 );
		orb.posY = y;
		orb.posX = x;
		orb.setFacing( direction );
		orb.velX = ( direction == -1 ) ? -3000 : 3000;
		((EffectSprite) orb).lifetime = lifetime;
		((EffectSprite) orb).owner = this;
		((EffectSprite) orb).owner.activeSummons++;
	}

	private void spawnBeam( int x, int y )
	{
		Fighter beam = ResourcePool.fetchFromPool( 50 );
		beam.posY = y;
		beam.posX = x;
		beam.setFacing( direction );
		beam.velX = ( direction == -1 ) ? -40000 : 40000;
		((EffectSprite) beam).owner = this;
		((EffectSprite) beam).owner.activeSummons++;
	}

	private void spawnWave( int x, int y )
	{
		Fighter wave = ResourcePool.fetchFromPool( 49 );
		wave.posY = y;
		wave.posX = x;
		wave.setFacing( direction );
		wave.velX = ( direction == -1 ) ? -7000 : 7000;
		((EffectSprite) wave).owner = this;
		((EffectSprite) wave).owner.activeSummons++;
	}

	private void spawnPillar( int x, int y, int facing )
	{
		Fighter pillar = ResourcePool.fetchFromPool( 42 );
		pillar.posY = y;
		pillar.posX = x;
		pillar.setFacing( facing );
		((EffectSprite) pillar).owner = this;
		((EffectSprite) pillar).owner.activeSummons++;
	}

	private void spawnFlame( int x, int y, int facing )
	{
		Fighter flame = ResourcePool.fetchFromPool( 44 );
		flame.posY = y;
		flame.posX = x;
		flame.setFacing( facing );
		((EffectSprite) flame).owner = this;
		((EffectSprite) flame).owner.activeSummons++;
	}

	/**
	 * Subtraction happens before the shift, so the gap is turned into whole pixels and floored
	 * before abs: a gap of -100 units becomes -1 and counts as 1 pixel.
	 */
	private boolean isOpponentWithin( int range )
	{
		if ( Math.abs( posX - getOpponent().posX >> 10 ) < range )
		{
			return true;
		}
		return false;
	}

	/* Move towards the opponent (positive distance) or away from him (negative). */
	private void startWalk( int distance )
	{
		walkStartX = posX;
		walkDistance = distance;

		// Toward the opponent means along the facing, which the AI sets with faceTarget just
		// before; the speed is 5120 either way.
		if ( distance > 0 )
		{
			if ( direction != -1 )
			{
				velX = 5120;
			}
			else
			{
				velX = -5120;
			}
		}
		else if ( direction == -1 )
		{
			velX = 5120;
		}
		else
		{
			velX = -5120;
		}

		setAction( 1 );
	}

	private boolean isWalkDone()
	{
		// Only the size of walkDistance counts. The walk also ends as soon as the opponent is
		// within rangeNear.
		if ( Math.abs( posX - walkStartX ) < Math.abs( walkDistance ) && !isOpponentWithin( rangeNear ) )
		{
			// A retreat started inside rangeNear, as the AI does, therefore ends at the first
			// check that still finds the opponent that close.
			return false;
		}
		return true;
	}

	/**
	 * Mode 5 only: advances an open dialog, then phase 0 waits 31 frames and phase 1 adds 3 health
	 * a frame until 1000 (from 700 that takes 100 frames) before waiting again.
	 */
	private void updatePhase()
	{
		GameCanvas canvas = GameCanvas.getInstance();
		if ( canvas.textActive )
		{
			canvas.updateDialog();
		}

		phaseTicks++;

		switch ( phase )
		{
			case 0:
				if ( phaseTicks > 30 )
				{
					phase = 1;
					return;
				}
				break;

			case 1:
				if ( health < 1000 )
				{
					health += 3;
					return;
				}
				phase = 0;
				phaseTicks = 0;
				break;

			default:
				break;
		}
	}

	/**
	 * True when a charge is held, the fighter is in action 0 to 5, and a landed opponent is within
	 * 80 pixels.
	 */
	private boolean canInteract()
	{
		Fighter2 opponent = getOpponent();

		if ( charges == 0 )
		{
			return false;
		}

		if ( actionId != 0 && actionId != 1 && actionId != 3 && actionId != 4 && actionId != 5 && actionId != 2 )
		{
			return false;
		}

		if ( Math.abs( posX - opponent.posX ) < 81920 && opponent.landed )
		{
			return true;
		}
		return false;
	}

	/* Show the decoy sprite above the fighter while canInteract() holds. */
	private void updateDecoy()
	{
		if ( decoy == null )
		{
			return;
		}

		// Outside mode 6 the decoy stays hidden.
		if ( GameCanvas.gameState.mode != 6 )
		{
			decoy.hidden = true;
			return;
		}

		if ( canInteract() )
		{
			decoy.posX = posX;
			decoy.posY = posY - 92160;
			decoy.hidden = false;
			return;
		}
		decoy.hidden = true;
	}
}
