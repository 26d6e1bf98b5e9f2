/*
 * Keeps pools of ready-made sprites by type id and a lazily loaded cache of images and animations
 * by resource id, and runs a short global pause that holds back chosen sprites. createPool builds
 * a type's sprites once through createSprite. fetchFromPool hands out an unfrozen one, freezes it
 * and records it in spawnedSprites. Each frame collectActive turns the still-frozen spawned
 * sprites into the depth-sorted activeSprites list, which updateAll and drawAll then walk; a
 * sprite no longer frozen is dropped there and can be fetched again. getResource loads a
 * RESOURCE_PATHS entry on first use and disables an id whose load fails.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ResourcePool
{

    /**
     * One array of ready-made sprites per type id, indexed by the id given to createPool and
     * fetchFromPool, so ids must be below 200; a null entry means the type has no pool yet or its
     * creation failed.
     */
    private static Fighter pool[][] = new Fighter[200][];
    /**
     * Rebuilt by collectActive; only the first activeCount entries are set, and they are sorted by
     * descending actionType.
     */
    public static Fighter activeSprites[] = new Fighter[50];
    /**
     * Sprites handed out by fetchFromPool, at most 50 at a time; an entry stays until
     * collectActive finds that sprite no longer frozen.
     */
    public static Fighter spawnedSprites[] = new Fighter[50];
    /**
     * Count of valid entries at the front of activeSprites; updateAll and drawAll rely on it, so
     * sprites fetched since the last collectActive are not in it yet.
     */
    public static int activeCount;
    /**
     * Resource ids passed to getResource are positions in this table; the ending "png" or "anim"
     * picks the loader, and a path with any other ending yields no resource.
     */
    public static final String RESOURCE_PATHS[] = {
        "/Animation/Item_01.png", "/Animation/Item_04.png", "/Animation/Act_01.png", "/Animation/Act_01.anim", "/Animation/Act_02.png", "/Animation/Act_02.anim", "/Animation/Act_03.png", "/Animation/Act_03.anim", "/Animation/Act_04.png", "/Animation/Act_04.anim", 
        "/Animation/Act_08.anim", "/Animation/Act_09.anim", "/Image/B_01.png", "/Animation/Item_02.png", "/Animation/Item_03.png", "/Animation/UI.anim", "/Image/biaotidazi.png", "/Image/queding_fanhui.png", "/Image/renwu_xiaozi.png", "/Image/shuzi.png", 
        "/Image/sm_touxiang.png", "/Image/tiaozhan.png", "/Image/load.png", "/Image/renming.png", "/Image/rouxiang_biankuang.png", "/Image/shengbai.png", "/Image/zhucaidan_wenzi.png", "/Animation/Act_05.png", "/Animation/Act_05.anim", "/Animation/Act_06.png", 
        "/Animation/Act_06.anim", "/Animation/Act_07.png", "/Animation/Act_07.anim", "/Image/jushu.png", "/Image/zhandoukaishi.png", "/Animation/Act_08.png", "/Animation/Act_10.anim", "/Image/lianjishuzi.png", "/Image/lianji.png", "/Image/renzhan.png", 
        "/Image/jieju.png", "/Image/youjiancaidan.png", "/Image/fengmian.png", "/Animation/Item_05.png", "/Animation/Act_11.anim", "/Animation/Act_09.png", "/Animation/Act_12.anim", "/Animation/feng_mian.png", "/Animation/fengmian_shanguang.png", "/Animation/feng_mian.anim", 
        "/Image/piantou_touxiang.png", "/Image/touxiang_kuang.png", "/Image/LOGO.png", "/Image/anjiantishi.png", "/Image/huoyan.png", "/Image/huoyanshuzi.png", "/Image/keys.png", "/Animation/guan_yu.png", "/Animation/guan_yu_dao.png", "/Animation/dao_guang2.png", 
        "/Animation/te_xiao1_2.png", "/Animation/guan_yu.anim", "/Animation/te_xiao1_3.png", "/Animation/te_xiao1_1.anim", "/Animation/cj_cbp_q.png", "/Animation/cj_cbp_q.anim", "/Image/te_xiao_dz.png", "/Animation/te_xiao1_g1.png", "/Animation/te_xiao1_g1.anim", "/Animation/te_xiao_bao1.png", 
        "/Animation/te_xiao_bao1.anim", "/Animation/cj_ly_h.png", "/Animation/cj_ly_h.anim", "/Background/cj_ly_t.png", "/Animation/cao_cao.png", "/Animation/cao_cao_jian.png", "/Animation/jian_guang2.png", "/Animation/cao_cao.anim", "/Animation/cc_texiao.png", "/Animation/cc_texiao.anim", 
        "/Animation/cj_xdhg_d.png", "/Animation/cj_xdhg_d.anim", "/Animation/lv_bu.png", "/Animation/lv_bu_ji.png", "/Animation/ji_guang2.png", "/Animation/lv_bu.anim", "/Animation/zihuotexiao.png", "/Animation/zihuotexiao.anim", "/Animation/cj_cb_0.png", "/Animation/cj_cb_0.anim", 
        "/Animation/zhu_ge_liang.png", "/Animation/zhu_ge_liang_shan.png", "/Animation/shan_guang2.png", "/Animation/zhu_ge_liang.anim", "/Animation/zgl_bo.anim", "/Animation/zgl_shandian.png", "/Animation/zgl_shandian.anim", "/Animation/diao_chan.png", "/Animation/diao_chan_dao.png", "/Animation/dao_guangdc.png", 
        "/Animation/diao_chan.anim", "/Animation/dc_bo.png", "/Animation/dc_bo.anim", "/Animation/zhao_yu.png", "/Animation/zhao_yu_dao.png", "/Animation/zhao_yu_tx.png", "/Animation/zhao_yu.anim", "/Animation/te_xiao1_zhaoyu1.anim", "/Image/ui_xie.png", "/Image/ui_jishi.png", 
        "/Image/darenming.png", "/Image/ui_xietiao.png", "/Image/ui_xietiaodiaoxie.png", "/Image/ui_sidou.png", "/Image/ui_lan.png", "/Image/ui_nuqitiao.png", "/Image/ui_nuqi1.png", "/Image/ui_nuqi2.png", "/Image/ui_shuzi.png", "/Image/lianjishuzi1.png", 
        "/Image/lianjishuzi2.png", "/Image/ui_nu.png", "/Animation/zhan.png", "/Animation/zhan.anim", "/Image/kaishi.png", "/Image/t_diaochan.png", "/Image/t_caocao.png", "/Image/t_guanyu.png", "/Image/t_zhaoyun.png", "/Image/t_lvbu.png", 
        "/Image/t_zgl.png", "/Image/ccm.png", "/Image/dcm.png", "/Image/zym.png", "/Image/lbm.png", "/Image/gym.png", "/Image/zglm.png", "/Image/ditu.png", "/Image/yinying.png", "/Image/txx.png", 
        "/Image/k.png", "/Image/cc.png", "/Image/dc.png", "/Image/gy.png", "/Image/lb.png", "/Image/zgl.png", "/Image/zy.png", "/Image/cebiandi.png", "/Image/cebiantiao.png", "/Image/kaishicaidan.png", 
        "/Image/shezhijiantou.png", "/Image/kaishicaidanzi.png", "/Image/zhantingcaidan.png", "/Image/caidanlanzi.png", "/Image/caidanweixuanzhong.png", "/Image/caidanzi.png", "/Image/mobi.png", "/Image/hongquan.png", "/Image/juqing1.png", "/Image/juqing2.png", 
        "/Animation/loading1.png", "/Animation/loading2.png", "/Animation/loading3.png", "/Animation/LD.anim", "/Image/duihuakuang.png", "/Image/duihuakuangzi.png", "/Animation/cao_cao_0.png", "/Animation/diao_chan_0.png", "/Animation/guan_yu_0.png", "/Animation/lv_bu_0.png", 
        "/Animation/zhao_yu_0.png", "/Animation/zhu_ge_liang_0.png", "/Animation/FM001.png", "/Animation/FN002.png", "/Animation/FM.anim", "/Animation/huo.png", "/Animation/dui.png", "/Animation/vs.anim", "/Animation/t_gx.png", "/Animation/t_gx.anim", 
        "/Image/lianjishuzida.png", "/Image/lianjishuzixiao.png", "/Animation/movie.anim", "/Animation/ui_nuhuo.png", "/Animation/ui_nu.anim", "/Image/loading.png", "/Image/kuang.png", "/Image/touxiang.png", "/Image/wenzi.png", "/Image/xie3.png", 
        "/Image/kx.png", "/Image/cs.png", "/Image/bx.png", "/Image/fk.png", "/Image/word.png", "/Image/jt.png", "/Image/byzd.png"
    };
    /**
     * Cache parallel to RESOURCE_PATHS, filled on demand by getResource and emptied by
     * unloadResource.
     */
    public static Object resources[];
    /**
     * Set to false for an id whose load failed, so getResource stops retrying it; unloadResource
     * leaves it unchanged.
     */
    public static boolean resourceEnabled[];
    /**
     * Countdown of the current pause round; when it reaches 0 the pause is idle for one update
     * before the next round starts or the pause ends.
     */
    private static int pauseTicks;
    /**
     * Rounds still to run after the current one.
     */
    private static int pauseRepeats;
    /**
     * Row of PAUSE_TABLE in use, which also decides which sprites isPausable holds; it keeps its
     * value after the pause ends, when isPauseIdle makes it irrelevant.
     */
    private static int pauseType;
    private static boolean paused;
    // Per pause type: {ticks per round, extra rounds}
    public static final int PAUSE_TABLE[][] = {
        {
            3, 0
        }, {
            8, 0
        }, {
            3, 8
        }, {
            8, 0
        }, {
            1, 0
        }, {
            10, 0
        }, {
            7, 0
        }
    };

    public ResourcePool()
    {
    }

    /**
     * Builds the pool for one type id only if none exists; the loop runs at most once, for slot ==
     * id. If any createSprite call returns null, the partly built pool is dropped so the id stays
     * unpooled; with count above 0, an id with no case in createSprite therefore ends with no
     * pool. A count of 0 gives an empty pool that fetchFromPool can never serve.
     */
    public static void createPool(int id, int count)
    {
        for(int slot = id; slot < id + 1; slot++)
        {
            // An existing pool is kept as is, even when count differs from its length.
            if(pool[slot] != null)
                continue;
            pool[slot] = new Fighter[count];
            for(int index = 0; index < pool[slot].length; index++)
            {
                Fighter sprite;
                if((sprite = createSprite(id)) == null)
                {
                    pool[slot] = null;
                    return;
                }
                pool[slot][index] = sprite;
            }

            break;
        }

    }

    /**
     * Drops every reference, pools included, without calling unloadImages, so the next createPool
     * builds each type afresh; releaseAll is the path that also unloads sprite images.
     */
    public static void clear()
    {
        for(int index = 0; index < 50; index++)
        {
            activeSprites[index] = null;
            spawnedSprites[index] = null;
        }

        pool = new Fighter[200][];
    }

    /**
     * Unloads each pooled sprite's images and nulls the entries but keeps the per-id arrays, so
     * createPool will not rebuild them and fetchFromPool finds only nulls and returns null until
     * clear runs.
     */
    public static void releaseAll()
    {
        // Each step has its own try, so an exception while unloading still lets the tracking
        // arrays below be cleared.
        try
        {
            for(int id = 0; id < pool.length; id++)
            {
                for(int index = 0; pool[id] != null && index < pool[id].length; index++)
                    if(pool[id][index] != null)
                    {
                        pool[id][index].unloadImages();
                        pool[id][index] = null;
                    }

            }

        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        try
        {
            for(int index = 0; index < activeSprites.length; index++)
                activeSprites[index] = null;

            for(int index = 0; index < spawnedSprites.length; index++)
                spawnedSprites[index] = null;

        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Takes the first unfrozen sprite of the type, stores it in the first empty spawnedSprites
     * slot, freezes it to mark it taken and resets it. It returns null with a message when the
     * type has no pool or every sprite is frozen, and null without a message when all 50 spawned
     * slots are full, leaving the sprite unfrozen.
     */
    public static Fighter fetchFromPool(int id)
    {
        Fighter sprite = null;
        if(pool[id] == null)
        {
            System.out.println((new StringBuffer()).append("fetchFromPool err: ").append(id).toString());
            return null;
        }
        for(int index = 0; index < pool[id].length; index++)
        {
            if(pool[id] == null || pool[id][index] == null)
                continue;
            if(!pool[id][index].frozen)
            {
                for(int slot = 0; slot < spawnedSprites.length; slot++)
                {
                    if(spawnedSprites[slot] == null)
                    {
                        spawnedSprites[slot] = pool[id][index];
                        break;
                    }
                    // The full test comes after the empty test, so the last slot is still usable;
                    // the fetch is refused only when slot 49 is occupied as well.
                    if(slot == spawnedSprites.length - 1)
                        return null;
                }

                (sprite = pool[id][index]).freeze();
                break;
            }
        }

        if(sprite != null)
        {
            sprite.reset();
            return sprite;
        } else
        {
            System.out.println((new StringBuffer()).append("fetchFromPool err: ").append(id).toString());
            return null;
        }
    }

    /**
     * Must run after fetches and before updateAll and drawAll in a frame. Frozen spawned sprites
     * are copied into activeSprites in slot order; unfrozen ones are removed from spawnedSprites,
     * which is what lets fetchFromPool's slot search reuse those slots.
     */
    public static void collectActive()
    {
        int index;
        for(index = activeSprites.length - 1; index >= 0; index--)
            activeSprites[index] = null;

        activeCount = 0;
        for(int slot = 0; slot < spawnedSprites.length; slot++)
            if(spawnedSprites[slot] != null)
                if(spawnedSprites[slot].frozen)
                    activeSprites[activeCount++] = spawnedSprites[slot];
                else
                    spawnedSprites[slot] = null;

        // sortByDepth reads the middle element first, so an empty range must not reach it: with no
        // sprites high would be -1 and sprites[0] null.
        if(activeCount > 0)
            sortByDepth(activeSprites, 0, activeCount - 1);
    }

    // Quicksort, descending by actionType
    private static void sortByDepth(Fighter sprites[], int low, int high)
    {
        // Hoare partition around the middle element's actionType: left stops at an element not
        // above the pivot, right at one not below it, and the pair is swapped; the left < high and
        // right > low bounds keep both scans inside the range. Example with actionTypes 1, 3, 2:
        // pivot 3, swap gives 3, 1, 2, then the recursion on 1..2 swaps to 3, 2, 1. Equal values
        // end in no fixed order.
        int left = low;
        int right = high;
        Fighter swap = null;
        byte pivot = sprites[(low + high) / 2].actionType;
        do
        {
            for(; sprites[left].actionType > pivot && left < high; left++);
            for(; sprites[right].actionType < pivot && right > low; right--);
            if(left <= right)
            {
                swap = sprites[left];
                sprites[left] = sprites[right];
                sprites[right] = swap;
                left++;
                right--;
            }
            if(left > right)
            {
                if(low < right)
                    sortByDepth(sprites, low, right);
                if(high > left)
                    sortByDepth(sprites, left, high);
                return;
            }
        } while(true);
    }

    /**
     * Walks activeSprites from the end, so sprites are handled in ascending actionType, then
     * advances the pause once per call, so pause lengths count calls to this method.
     */
    public static void updateAll()
    {
        // updateWobble runs for every sprite, even during a pause. Only onUpdateHook and updateFrame are
        // held back.
        for(int index = activeCount - 1; index >= 0; index--)
        {
            activeSprites[index].updateWobble();
            // While a pause runs, affected sprites skip their update
            if(isPauseIdle() || !isPausable(activeSprites[index].typeId))
            {
                activeSprites[index].onUpdateHook();
                activeSprites[index].updateFrame();
            }
        }

        // If startPause was called from a sprite update inside the loop above, its first tick is
        // taken at the end of this same call.
        tickPause();
    }

    /**
     * Draws from the last entry down, in ascending actionType, so sprites with a higher actionType
     * are drawn later and cover the others.
     */
    public static void drawAll(Frame frame, Graphics graphics)
    {
        for(int index = activeCount - 1; index >= 0; index--)
            activeSprites[index].drawSprite(frame, graphics);

    }

    /**
     * Builds one unpooled sprite for a type id: ids 0-6 and 28-33 use Fighter2, the listed others
     * EffectSprite, each given a number list for loadImages and a typeId. Cases that test
     * loadImages return null when it reports false; the other cases return the sprite whatever
     * loadImages reports. An id with no case leaves sprite null and returns null.
     */
    private static Fighter createSprite(int id)
    {
        Fighter sprite = null;
        switch(id)
        {
        case 0:
            if(!(sprite = new Fighter2()).loadImages(new int[] {
                2, 0, 3
            }))
                return null;
            sprite.typeId = 0;
            break;

        case 1:
            if(!(sprite = new Fighter2()).loadImages(new int[] {
                4, 0, 5
            }))
                return null;
            sprite.typeId = 1;
            break;

        case 2:
            if(!(sprite = new Fighter2()).loadImages(new int[] {
                6, 0, 7
            }))
                return null;
            sprite.typeId = 2;
            break;

        case 3:
            if(!(sprite = new Fighter2()).loadImages(new int[] {
                8, 0, 9
            }))
                return null;
            sprite.typeId = 3;
            break;

        case 4:
            if(!(sprite = new Fighter2()).loadImages(new int[] {
                27, 0, 28
            }))
                return null;
            sprite.typeId = 4;
            break;

        case 5:
            if(!(sprite = new Fighter2()).loadImages(new int[] {
                29, 0, 30
            }))
                return null;
            sprite.typeId = 5;
            break;

        case 6:
            if(!(sprite = new Fighter2()).loadImages(new int[] {
                31, 0, 32
            }))
                return null;
            sprite.typeId = 6;
            break;

        case 10:
            if(!(sprite = new EffectSprite()).loadImages(new int[] {
                60, 62, 63
            }))
                return null;
            sprite.typeId = 10;
            break;

        case 11:
            if(!(sprite = new EffectSprite()).loadImages(new int[] {
                60, 62, 63
            }))
                return null;
            sprite.typeId = 11;
            break;

        case 12:
            if(!(sprite = new EffectSprite()).loadImages(new int[] {
                60, 62, 63
            }))
                return null;
            sprite.typeId = 12;
            break;

        case 13:
            if(!(sprite = new EffectSprite()).loadImages(new int[] {
                1, 11
            }))
                return null;
            sprite.typeId = 13;
            break;

        case 26:
            (sprite = new EffectSprite()).loadImages(new int[] {
                43, 44
            });
            sprite.typeId = 26;
            break;

        case 27:
            if(!(sprite = new EffectSprite()).loadImages(new int[] {
                45, 46
            }))
                return null;
            sprite.typeId = 27;
            break;

        case 28:
            // For ids 28-33 only the first number depends on alternateSkins, read at the moment
            // the sprite is built.
            if(!(sprite = new Fighter2()).loadImages(new int[] {
                GameCanvas.gameState.alternateSkins ? 168 : 57, 58, 59, 60, 61
            }))
                return null;
            sprite.typeId = 28;
            break;

        case 29:
            if(!(sprite = new Fighter2()).loadImages(new int[] {
                GameCanvas.gameState.alternateSkins ? 166 : 74, 75, 76, 60, 77
            }))
                return null;
            sprite.typeId = 29;
            break;

        case 30:
            if(!(sprite = new Fighter2()).loadImages(new int[] {
                GameCanvas.gameState.alternateSkins ? 169 : 82, 83, 84, 60, 85
            }))
                return null;
            sprite.typeId = 30;
            break;

        case 31:
            if(!(sprite = new Fighter2()).loadImages(new int[] {
                GameCanvas.gameState.alternateSkins ? 171 : 90, 91, 92, 60, 93
            }))
                return null;
            sprite.typeId = 31;
            break;

        case 32:
            if(!(sprite = new Fighter2()).loadImages(new int[] {
                GameCanvas.gameState.alternateSkins ? 167 : 97, 98, 99, 60, 100
            }))
                return null;
            sprite.typeId = 32;
            break;

        case 33:
            if(!(sprite = new Fighter2()).loadImages(new int[] {
                GameCanvas.gameState.alternateSkins ? 170 : 103, 104, 105, 60, 106
            }))
                return null;
            sprite.typeId = 33;
            break;

        case 34:
            (sprite = new EffectSprite()).loadImages(new int[] {
                60, 62, 63
            });
            sprite.typeId = 34;
            break;

        case 35:
            (sprite = new EffectSprite()).loadImages(new int[] {
                60, 62, 63
            });
            sprite.typeId = 35;
            break;

        case 36:
            (sprite = new EffectSprite()).loadImages(new int[] {
                64, 65
            });
            sprite.typeId = 36;
            break;

        case 37:
            (sprite = new EffectSprite()).loadImages(new int[] {
                67, 68
            });
            sprite.typeId = 37;
            break;

        case 38:
            (sprite = new EffectSprite()).loadImages(new int[] {
                60, 62, 63
            });
            sprite.typeId = 38;
            break;

        case 39:
            (sprite = new EffectSprite()).loadImages(new int[] {
                60, 62, 63
            });
            sprite.typeId = 39;
            break;

        case 40:
            (sprite = new EffectSprite()).loadImages(new int[] {
                69, 70
            });
            sprite.typeId = 40;
            break;

        // No images are loaded for this sprite, and its typeId is 36 rather than 41.
        case 41:
            (sprite = new EffectSprite()).typeId = 36;
            break;

        case 42:
            (sprite = new EffectSprite()).loadImages(new int[] {
                78, 79
            });
            sprite.typeId = 42;
            break;

        // No images are loaded for this sprite.
        case 43:
            (sprite = new EffectSprite()).typeId = 43;
            break;

        case 44:
            (sprite = new EffectSprite()).loadImages(new int[] {
                86, 87
            });
            sprite.typeId = 44;
            break;

        case 45:
            (sprite = new EffectSprite()).loadImages(new int[] {
                88, 89
            });
            sprite.typeId = 45;
            break;

        case 46:
            (sprite = new EffectSprite()).loadImages(new int[] {
                88, 89
            });
            sprite.typeId = 46;
            break;

        case 47:
            (sprite = new EffectSprite()).loadImages(new int[] {
                92, 94
            });
            sprite.typeId = 47;
            break;

        case 48:
            (sprite = new EffectSprite()).loadImages(new int[] {
                95, 96
            });
            sprite.typeId = 48;
            break;

        case 49:
            (sprite = new EffectSprite()).loadImages(new int[] {
                101, 102
            });
            sprite.typeId = 49;
            break;

        case 50:
            (sprite = new EffectSprite()).loadImages(new int[] {
                105, 107
            });
            sprite.typeId = 50;
            break;

        case 51:
            if(!(sprite = new EffectSprite()).loadImages(new int[] {
                60, 62, 63
            }))
                return null;
            sprite.typeId = 51;
            break;

        case 52:
            (sprite = new EffectSprite()).loadImages(new int[] {
                122, 123
            });
            sprite.typeId = 52;
            break;
        }
        // Runs after the sprite is built and for every id, unknown ones too, so the sprite made in
        // the call that sets alternateSkins still used the old choice; only characters 28-33
        // created later get the alternate first number. Nothing in this class sets the flag back
        // to false.
        if(GameCanvas.gameState.currentLevel == GameCanvas.gameState.lastLevel)
            GameCanvas.gameState.alternateSkins = true;
        return sprite;
    }

    /**
     * Same as getResource(id, false), for loads outside drawing.
     */
    public static final Object getResource(int id)
    {
        return getResource(id, false);
    }

    /**
     * Returns the cached object for the id, loading it on the first call; returns null for an id
     * outside the table, a disabled id, or a failed load.
     */
    public static final Object getResource(int id, boolean drawing)
    {
        try
        {
            // The try turns an id outside the table into a logged message and a null result
            // instead of an exception.
            if(!resourceEnabled[id])
            {
                return null;
            }
        }
        catch(Exception exception)
        {
            System.out.println((new StringBuffer()).append(exception).append(": ").append(id).toString());
            return null;
        }
        if(resources[id] == null)
        {
            // The drawing flag only adds a warning; the load still takes place.
            if(drawing)
                System.out.println((new StringBuffer()).append("warnning:should not load int draw!!ID: ").append(id).toString());
            String path;
            // Only the suffix decides the loader; a path ending in neither leaves the entry null,
            // which disables the id below.
            if((path = RESOURCE_PATHS[id]).endsWith("png"))
            {
                resources[id] = ImageLoader.loadImage(path);
            } else
            if(path.endsWith("anim"))
            {
                Animation animation = new Animation();
                resources[id] = animation;
                try
                {
                    animation.load(path);
                }
                catch(Exception exception)
                {
                    exception.printStackTrace();
                    System.out.println((new StringBuffer()).append("read ani error: ").append(exception).append(" ").append(path).toString());
                    // Clears the entry stored above so an animation whose load threw is not kept
                    // in the cache.
                    resources[id] = null;
                }
            }
        }
        // A resource that failed to load is not tried again
        if(resources[id] == null)
            resourceEnabled[id] = false;
        return resources[id];
    }

    /**
     * Drops only the cached object; the id stays enabled, so the next getResource loads it again.
     */
    public static final void unloadResource(int id)
    {
        resources[id] = null;
    }

    /**
     * Every cached resource is dropped except ids 16 and 22, which stay loaded across this call.
     */
    public static final void unloadAll()
    {
        for(int id = 0; id < resources.length; id++)
            if(id != 16 && id != 22)
                unloadResource(id);

    }

    /**
     * Replaces any pause already running; type must be a row of PAUSE_TABLE (0-6) or the lookup
     * throws. Type 0 holds pausable sprites for 3 updateAll calls, lets them run on the 4th, and
     * ends there.
     */
    public static void startPause(int type)
    {
        paused = true;
        pauseType = type;
        pauseTicks = PAUSE_TABLE[type][0];
        pauseRepeats = PAUSE_TABLE[type][1];
    }

    /**
     * True with no pause, and also during the one free update at the end of each round, when
     * pauseTicks is 0.
     */
    public static boolean isPauseIdle()
    {
        if(!paused || pauseTicks == 0)
            return true;
        else
            return false;
    }

    /**
     * A round ends when pauseTicks drops below 0; each spare round reloads the tick count. Type 2
     * thus gives 9 rounds of 3 held calls and 1 free call, 36 calls in total, before paused turns
     * false.
     */
    private static void tickPause()
    {
        if(!paused)
            return;
        pauseTicks--;
        if(pauseTicks < 0)
        {
            if(pauseRepeats > 0)
            {
                pauseTicks = PAUSE_TABLE[pauseType][0];
                pauseRepeats--;
                return;
            }
            paused = false;
        }
    }

    /**
     * Tells whether a sprite of this typeId is held during the current pause: types 28-33 for
     * every pause type from 0 to 6, type 51 never, and every other type only during pause type 5.
     */
    private static boolean isPausable(int typeId)
    {
        switch(typeId)
        {
        case 28:
        case 29:
        case 30:
        case 31:
        case 32:
        case 33:
            switch(pauseType)
            {
            case 0:
            case 6:
                return true;

            case 1:
                return true;

            case 2:
                return true;

            case 3:
                return true;

            case 4:
                return true;

            case 5:
                return true;

            default:
                return false;
            }

        case 51:
            return false;

        default:
            switch(pauseType)
            {
            case 5:
                return true;
            }
            return false;
        }
    }

    /**
     * Both arrays are sized from RESOURCE_PATHS, so each path id has a cache slot and starts
     * enabled.
     */
    static 
    {
        resources = new Object[RESOURCE_PATHS.length];
        resourceEnabled = new boolean[RESOURCE_PATHS.length];
        for(int id = 0; id < resourceEnabled.length; id++)
            resourceEnabled[id] = true;

        paused = false;
    }
}
