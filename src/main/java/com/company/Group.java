/*
 * Groups hold pairs or sets of inclusive sentence-index ranges whose texts were found similar;
 * entry i of firstGroupIndexes and lastGroupIndexes together form one range. The ranges index into
 * Main.sentences, Main.FullSentences and Main.FullSentencesIndexes, so those lists must be filled
 * before a group is hashed or printed. The static steps run in order: CombineGroups merges groups
 * that share an identical range, RemoveDuplicates drops groups whose every range lies inside a
 * range of another group, and SortBySentencesCount puts groups with the longest range first.
 */
package com.company;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.stream.IntStream;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class Group {
    /**
     * Kept parallel with lastGroupIndexes: AddRange and CombineWith always append to both lists
     * together, so one index addresses one range.
     */
    List<Integer> firstGroupIndexes = new ArrayList<>();//индексы первых элементов группы предложений
    List<Integer> lastGroupIndexes = new ArrayList<>();//индексы последних элементов группы предложений

    /**
     * The key uses only the first stored range: the hash of the cleaned text at its start followed
     * by the hash at its end, so ranges (3,5),(10,12) give hash(sentences[3]) +
     * hash(sentences[5]), and groups whose first ranges hold equal texts get the same key.
     */
    public String GetHashGroup(){
        if (firstGroupIndexes.size()==0) return "";//заглушка
        return String.valueOf(Main.sentences.get(firstGroupIndexes.get(0)).hashCode()) + String.valueOf(Main.sentences.get(lastGroupIndexes.get(0)).hashCode());
    }

    /**
     * The skip test checks beg among all starts and end among all ends separately, so with ranges
     * (1,4),(6,9) stored, AddRange(1,9) adds nothing.
     */
    public void AddRange(int beg, int end){
        if (!(firstGroupIndexes.contains(beg) && lastGroupIndexes.contains(end))) {
            firstGroupIndexes.add(beg);
            lastGroupIndexes.add(end);
        }
    }

    //вывод в текстовом виде
    public StringBuilder toStringBuilder(){
        StringBuilder sb = new StringBuilder("\r\n**************************"+GetMaxSize()+"********************************\r\n");
        for(int i=0;i<firstGroupIndexes.size();i++){
            sb.append("[");
            sb.append(firstGroupIndexes.get(i));
            sb.append("]  ");
            for(int j=firstGroupIndexes.get(i);j<=lastGroupIndexes.get(i);j++){
                sb.append("  ");
                sb.append(Main.FullSentences.get(j));
            }
            sb.append("    [");
            sb.append(lastGroupIndexes.get(i));
            sb.append("]");
            sb.append("\r\n---------------------------------------------------------------------\r\n");
        }
        return sb;
    }

    //вывод json
    public JSONArray toJSONArray(){//используем библиотеку json-simple
        JSONArray dublicates = new JSONArray();
        for(int i=0;i<firstGroupIndexes.size();i++){
            JSONObject dub = new JSONObject();
            // Start and end are character offsets of the spans that ParseSentences took from the
            // input text, covering the whole range from its first to its last sentence.
            dub.put("start_index",Main.FullSentencesIndexes.get(firstGroupIndexes.get(i)).getStart());
            dub.put("end_index",Main.FullSentencesIndexes.get(lastGroupIndexes.get(i)).getEnd());
            StringBuilder sb = new StringBuilder();
            for(int j=firstGroupIndexes.get(i);j<=lastGroupIndexes.get(i);j++){
                sb.append("  ");
                sb.append(Main.FullSentences.get(j).replaceAll("\r?\n"," "));
            }
            dub.put("text",sb.toString());
            dublicates.add(dub);
        }
        return dublicates;
    }

    //меньше ли наша группа other или нет (nested using)
    public boolean IsLess(Group other){
        int IncludedCounts=0;
        for(int i=0;i<firstGroupIndexes.size();i++){
            for(int j=0;j<other.firstGroupIndexes.size();j++){
                if (
                        (other.firstGroupIndexes.get(j)<=firstGroupIndexes.get(i)) &&
                                (other.lastGroupIndexes.get(j)>=lastGroupIndexes.get(i))
                ){//линейный перебор может быть заменен деревом
                    IncludedCounts++;
                    break;
                }
            }
        }
        return IncludedCounts==firstGroupIndexes.size();
    }

    //берем максимальный размер (количество предложений) в группе
    public Integer GetMaxSize(){
        Integer res=0;
        for(int i=0;i<firstGroupIndexes.size();i++){
            if (lastGroupIndexes.get(i)-firstGroupIndexes.get(i)>res) res=lastGroupIndexes.get(i)-firstGroupIndexes.get(i);
        }
        return res+1;
    }


    //комбинируем с другой группой other
    public boolean CombineWith(Group other){
        boolean res=false;
        for(int i=0;i<firstGroupIndexes.size() && !res;i++) {
            for (int j = 0; j < other.firstGroupIndexes.size() && !res; j++) {
                if (
					(other.firstGroupIndexes.get(j).equals(firstGroupIndexes.get(i))) &&
						(other.lastGroupIndexes.get(j).equals(lastGroupIndexes.get(i)))
				){//экзотический случай
                    res=true;
                }
            }
        }
        if (!res) return res;
        for(int j = 0; j < other.firstGroupIndexes.size(); j++) {
            if (!firstGroupIndexes.contains(other.firstGroupIndexes.get(j))) {
                firstGroupIndexes.add(other.firstGroupIndexes.get(j));
                lastGroupIndexes.add(other.lastGroupIndexes.get(j));
            }
        }
        return res;
    }


    //убираем те группы, которые являются под группами других групп
    public static ArrayList<Group> RemoveDuplicates(List<Group> groups){
        ArrayList<Group> res = new ArrayList<>();
        // The parallel loop reads groups without locking, but the shared ArrayList is not
        // thread-safe for add, so each add is done under the lock; the output order follows thread
        // timing.
        Lock theLock = new ReentrantReadWriteLock().writeLock();
        IntStream.range(0, groups.size()).parallel().forEach(i-> {
            boolean IsLess = false;
            for (int j = 0; j < groups.size(); j++) {
                // A group is dropped when all its ranges fall inside ranges of another group; of
                // groups that each lie inside the other, the first in the list stays.
                if (j != i) if (groups.get(i).IsLess(groups.get(j)) && (j < i || !groups.get(j).IsLess(groups.get(i)))) {
                    IsLess = true;
                    break;
                }
            }
            if (!IsLess) {
                theLock.lock();
                res.add(groups.get(i));
                theLock.unlock();
            }
        });
        return res;
    }

    //соединяем группы, если у них есть общие группы, пример (1,2)+(1,3)+(1,4)+[(1,10)]->(1,2)+(1,3)+(1,4)+(1,10)
    public static ArrayList<Group> CombineGroups(List<Group> groups){
        // Each group not yet absorbed takes in every later or earlier unabsorbed group that shares
        // a range with it; absorbed groups are marked so they are not emitted on their own later.
        Hashtable<Integer,Boolean> IgnoredGroupsMap = new Hashtable<>();
        ArrayList<Group> res=new ArrayList<>();
        for (int i = 0; i < groups.size(); i++) {
            if (IgnoredGroupsMap.get(i)==null) {
                for (int j = 0; j < groups.size(); j++) {
                    if (i != j)
                        if (IgnoredGroupsMap.get(j)==null) if (groups.get(i).CombineWith(groups.get(j))) IgnoredGroupsMap.put(j,true);
                }
                res.add(groups.get(i));
            }
        }
        return res;
    }

    //сортировка по размеру (количеству предложений) в группе
    public static void SortBySentencesCount(ArrayList<Group> groups){
        // Arguments are swapped in compareTo, so the order is descending by GetMaxSize.
        Comparator<Group> comp = (a, b) -> b.GetMaxSize().compareTo(a.GetMaxSize());
        groups.sort(comp);
    }
}
