// Stand-in for the outside word n-gram library "ngrams", which no registry reachable here serves.
// It holds only the two members that com.company.Main calls.
package ngrams;

import java.util.ArrayList;

public class Ngrams {
    //words of the text: punctuation dropped, any run of whitespace is one break, no empty words
    public static ArrayList<String> sanitiseToWords(String text) {
        ArrayList<String> words = new ArrayList<>();
        for (String word : text.replaceAll("\\p{P}", "").split("\\s+")) {
            if (!word.isEmpty()) words.add(word);
        }
        return words;
    }

    //every run of n consecutive words joined by one space, in order
    public static ArrayList<String> ngrams(ArrayList<String> words, int n) {
        ArrayList<String> grams = new ArrayList<>();
        for (int i = 0; i + n <= words.size(); i++) {
            grams.add(String.join(" ", words.subList(i, i + n)));
        }
        return grams;
    }
}
