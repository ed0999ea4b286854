package playback;

import com.talrera.music.mp3.object.playeritem.Song;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shuffles play queues.
 */
public class ShuffleUtils {

    /**
     * Shuffles the queue in place. When currentIndex is a position in the queue, that song ends up
     * at index 0; -1 gives a plain shuffle.
     */
    public static void shuffleWithCurrentFirst(List<Song> queue, int currentIndex) {
        if (currentIndex >= 0 && currentIndex < queue.size()) {
            Song current = queue.remove(currentIndex);
            Collections.shuffle(queue);
            queue.add(0, current);
        } else {
            Collections.shuffle(queue);
        }
    }

    /**
     * A shuffled copy; the given list is left as it is.
     */
    public static List<Song> shuffledCopy(List<Song> songs) {
        List<Song> copy = new ArrayList<>(songs);
        Collections.shuffle(copy);
        return copy;
    }
}
