/*
 * Tracks which named companions have ever joined and brings them into MainGame.actors. toggleItem
 * picks the path: appendItem reloads a name seen before from the save store, while a new name is
 * recorded and selectTheme creates its actor by id. Both paths end in syncItems, which levels the
 * newest actor toward the first. removeItem saves a member's state and strips it from the party.
 */
package unnamed;

import java.util.Vector;

public class FriendList {
    /**
     * Static and shared, and every new FriendList replaces it with an empty Vector.
     */
    public static Vector names;

    public FriendList() {
        names = new Vector();
    }

    public void addName(String name) {
        names.addElement(name);
    }

    public boolean containsName(String name) {
        if (names.size() != 0) {
            for (int index = 0; index < names.size(); ++index) {
                if (((String) names.elementAt(index)).equals(name)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * removeItem never shrinks names, so a member who leaves and rejoins goes through appendItem
     * and is reloaded from the save store.
     */
    public void toggleItem(String name) {
        if (this.containsName(name)) {
            this.appendItem(name);
        } else {
            this.addName(name);
            this.selectTheme(name);
        }

    }

    public void selectTheme(String name) {
        // Any name not listed keeps id 0 and still reaches addActor.
        int actorId = 0;
        if (name.equals("柳闻樱")) {
            actorId = 102;
        } else if (name.equals("云夙瑶")) {
            actorId = 103;
        } else if (name.equals("沐晟")) {
            actorId = 104;
        } else if (name.equals("李淳风")) {
            actorId = 101;
        } else if (name.equals("无象")) {
            actorId = 105;
        }

        MainGame.addActor(actorId);
        this.syncItems();
    }

    public void syncItems() {
        if (MainGame.actors.size() > 1) {
            // Compares the first actor with the last, the one just added. A leader at level 12 and
            // a newcomer at 9 give a gap of 3 and three level-up calls; a gap of 0 or less changes
            // nothing.
            int levelGap = ((PlayerStats) MainGame.actors.elementAt(0)).getLevel() - ((PlayerStats) MainGame.actors.elementAt(MainGame.actors.size() - 1)).getLevel();
            if (levelGap <= 0) {
                return;
            }

            // The battle scene is set up with the current party first, because the level-up goes
            // through its panel by party index.
            MainGame.initEffectPlayer();
            MainGame.battleScene.init();
            MainGame.battleScene.setHeroes(MainGame.actors);

            // The party's pool is handed on whole, so raising the newcomer costs it nothing.
            int pool = ((PlayerStats) MainGame.actors.elementAt(0)).getExperience();
            for (int step = 0; step < levelGap; ++step) {
                MainGame.battleScene.battlePanel.applyLevelUpToHero(MainGame.actors.size() - 1, pool, 0);
            }
        }

    }

    public void appendItem(String name) {
        MainGame.bindSaveStore();
        PlayerStats stats = MainGame.saveStore.loadActor(name);
        MainGame.actors.addElement(stats);
        MainGame.saveStore.loadStock(MainGame.actors.size() - 1, name);
        this.syncItems();
    }

    public int indexOfName(String name) {
        // A missing name yields 0, the same index as the first actor.
        int notFound = 0;
        int index = 0;

        while (index < MainGame.actors.size()) {
            if (((PlayerStats) MainGame.actors.elementAt(index)).getName().equals(name)) {
                return index;
            }

            ++index;
        }

        return notFound;
    }

    public void removeItem(String name) {
        int index = this.indexOfName(name);
        MainGame.bindSaveStore();
        // The saves and clears use the index and the party size from before removal, so they must
        // run before the element is removed.
        MainGame.saveStore.saveActor(index, name);
        MainGame.saveStore.saveStock(index, name);
        MainGame.skillBook.clearSkills(MainGame.actors.size(), index);
        MainGame.equipBag.clearGroup(MainGame.actors.size(), index);
        MainGame.propBag.clearGroup(MainGame.actors.size(), index);
        MainGame.actors.removeElement(MainGame.actors.elementAt(index));
    }
}
